/*
 * Three language choices as enum values, kept apart from the tag strings in LanguageType.
 */
package com.dalnovo.model.em;

public enum  LanguageTypes {
    ChineseSimple,
    ChineseTW,
    English,
}
