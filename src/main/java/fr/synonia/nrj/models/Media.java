package fr.synonia.nrj.models;

/**
 * What the player can play: a {@link WebRadios}, a {@link PodcastEpisode} or a {@link Mixtape}.
 * Callers tell them apart with instanceof.
 */
public interface Media {
}
