// Stand-in for the codecarpet Facebook SDK's sign-in callback: a() runs once a login has finished.
package com.codecarpet.fbconnect;

public class e {
    public void a() {
    }
}
