/*
 * A static slot shared by the whole process. Reading it leaves it set, so every fetch sees the
 * last value until it is replaced.
 */
package com.dorvalor.plugin.core.util;

import org.json.JSONObject;

/**
 * The config last handed in by setJsonConfig, for ConfigLoader to fetch.
 */
public class ConfigHolder {
    public static JSONObject jsonConfig;
}
