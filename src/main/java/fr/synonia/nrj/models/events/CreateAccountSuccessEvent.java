package fr.synonia.nrj.models.events;

/**
 * Posted when the account is created.
 */
public class CreateAccountSuccessEvent {
}
