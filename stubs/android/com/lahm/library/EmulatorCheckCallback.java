// Replacement for the EasyProtector library (not available here): receives what the emulator
// check read from the device.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
