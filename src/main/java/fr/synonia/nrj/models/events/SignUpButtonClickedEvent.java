package fr.synonia.nrj.models.events;

/**
 * Posted when the user chooses to sign up.
 */
public class SignUpButtonClickedEvent {
}
