// Stand-in for the OpenFeint SDK's application settings (name, key, secret, id).
package com.openfeint.api;

public class OpenFeintSettings {
    public OpenFeintSettings(String name, String key, String secret, String id) {
    }
}
