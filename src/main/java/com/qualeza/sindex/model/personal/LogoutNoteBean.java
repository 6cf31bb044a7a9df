/*
 * Carries a single message string for the logout note.
 */
package com.qualeza.sindex.model.personal;

public class LogoutNoteBean {
    public String message;
}
