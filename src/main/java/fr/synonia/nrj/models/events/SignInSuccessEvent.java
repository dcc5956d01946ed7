package fr.synonia.nrj.models.events;

/**
 * Posted when the user is signed in.
 */
public class SignInSuccessEvent {
}
