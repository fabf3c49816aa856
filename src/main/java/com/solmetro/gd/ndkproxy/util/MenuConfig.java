/*
 * Subclass of SideloadConfig that declares no members and inherits all its behavior unchanged.
 */
package com.solmetro.gd.ndkproxy.util;

import app.policy.config.SideloadConfig;

public class MenuConfig extends SideloadConfig {  }
