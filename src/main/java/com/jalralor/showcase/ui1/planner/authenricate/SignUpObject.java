/*
 * Plain holder for what the user typed into the registration form. Every field is a nullable
 * String that stays null until its setter runs, and this class itself never compares the password
 * with its confirmation.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

/**
 * The entries of the registration form.
 */
public class SignUpObject {
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String confirmPassword;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
