package com.dalnovo.model;

/**
 * An entry of the demo's language picker: shown name and language code.
 */
public class LanguageModel {

    private String name;
    private String code;

    public LanguageModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
