/*
 * Holds one account's values as plain fields: a numeric uid and six texts (username, password,
 * email, security question and answer, setting), filled through the full constructor or the
 * setters and read back unchanged, with no checks. getId/setId and getName read and write the same
 * uid and username fields as getUid/setUid and getUsername. As no serialVersionUID is declared,
 * renaming, adding or retyping a field changes the serialized form that Java serialization checks
 * when reading stored objects back.
 */
package com.dralavia.periodcalendar.model;

import java.io.Serializable;

/**
 * One account (a row of the user table). Serializable, as version 1 backups hold a list of them.
 */
public class User implements Serializable {
    private int uid;
    private String username;
    private String password;
    private String email;
    private String question;
    private String answer;
    private String setting;

    /**
     * Each argument is kept exactly as given, nulls included.
     */
    public User(int uid, String username, String password, String email, String question, String answer, String setting) {
        this.uid = uid;
        this.username = username;
        this.password = password;
        this.email = email;
        this.question = question;
        this.answer = answer;
        this.setting = setting;
    }

    /**
     * Leaves uid at 0 and every text field null until the setters run.
     */
    public User() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getId() {
        return uid;
    }

    public void setId(int id) {
        this.uid = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }
}
