package com.seldaria.jmdata.common;

/**
 * 标记对外公开的类
 */
public interface IPublic {
}
