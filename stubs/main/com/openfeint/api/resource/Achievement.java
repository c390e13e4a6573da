// Stand-in for the OpenFeint SDK's achievement resource.
package com.openfeint.api.resource;

public class Achievement {
    public boolean isUnlocked;
}
