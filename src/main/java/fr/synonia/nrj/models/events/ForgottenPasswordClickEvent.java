package fr.synonia.nrj.models.events;

/**
 * Posted when the user asks to reset the password.
 */
public class ForgottenPasswordClickEvent {
}
