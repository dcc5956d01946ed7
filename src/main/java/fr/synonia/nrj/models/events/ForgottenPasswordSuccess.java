package fr.synonia.nrj.models.events;

/**
 * Posted when the password reset has been requested.
 */
public class ForgottenPasswordSuccess {
}
