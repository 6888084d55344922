/*
 * Plain holder filled by setters. Any field may be null or empty, and ContactsManager.addContact
 * leaves out each one that is.
 */
package cn.fenletro.hrbp.bean;

/**
 * A person to save into the phone's address book through ContactsManager.
 */
public class Contact {

    private String name;
    private String number;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
