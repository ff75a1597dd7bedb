package com.zenvolio.activecare.dev.oem;

/**
 * Plugin information interface; currently declares no members.
 *
 */
public interface PluginInfo {
}
