package fr.synonia.nrj.ui.controllers;

/**
 * Controller that a SuggestionNewRadiosViewHolder can hold for its row of new radios. The holder
 * only stores it; the rows themselves are filled by the suggestions adapter.
 */
public class NewRadiosController {
}
