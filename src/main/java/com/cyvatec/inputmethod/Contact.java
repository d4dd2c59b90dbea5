/*
 * Immutable value holding a contact's id, display name and public key; ContactAdapter reads the
 * name for each list row.
 */
package com.cyvatec.inputmethod;

public class Contact {
    private final String id;
    private final String name;
    private final String publicKey;

    public Contact(String id, String name, String publicKey) {
        this.id = id;
        this.name = name;
        this.publicKey = publicKey;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
