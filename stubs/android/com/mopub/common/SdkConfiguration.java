// Stand-in for the MoPub SDK's start configuration: the adapter configurations to start, each
// with its settings.
package com.mopub.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class SdkConfiguration {
    final Map<String, Map<String, String>> mediatedNetworkConfigurations;

    private SdkConfiguration(Map<String, Map<String, String>> configurations) {
        mediatedNetworkConfigurations = configurations;
    }

    /**
     * Takes no ad unit id, unlike MoPub's Builder, whose constructor requires one.
     */
    public static class Builder {
        private final Map<String, Map<String, String>> configurations = new LinkedHashMap<>();

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClass, Map<String, String> configuration) {
            configurations.put(adapterConfigurationClass, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(configurations);
        }
    }
}
