package fr.synonia.nrj.models.events;

/**
 * Posted when the user chooses to sign in.
 */
public class SignInButtonClickedEvent {
}
