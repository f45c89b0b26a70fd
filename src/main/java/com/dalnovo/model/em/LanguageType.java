/*
 * Three string constants holding language tags, one per supported language.
 */
package com.dalnovo.model.em;

public class LanguageType {
    public static final String China = "zh-CN";
    public static final String  Taiwan = "zh-TW";
    public static final String English = "en";
}
