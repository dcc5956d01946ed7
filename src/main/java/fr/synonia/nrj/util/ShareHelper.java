/*
 * Opens the system share sheet for a radio, a podcast episode or a mixtape. Each method follows
 * the same order: record a share gesture with StatsTracker under the player chapter, fill a
 * plain-text ACTION_SEND intent from a formatted string resource, wrap it in a chooser titled by
 * share_title and start it from the application context, then report the share to AudienceTracker.
 * Only the message text and the values passed to AudienceTracker differ between the three.
 */
package fr.synonia.nrj.util;

import android.content.Intent;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.redshift.nrjmaurice.R;

public class ShareHelper
{


    /**
     * The message fills share_radio_content with type, section, radio name, radio id and fullUrl
     * in that order; AudienceTracker receives type and section.
     */
    public static void shareRadio(String type, String section, WebRadios wr, String fullUrl)
    {
        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(BaseApplication.getAppContext().getString(R.string.NRJClickActionShare));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, BaseApplication.getAppContext().getString(R.string.share_radio_content, type, section, wr.getName(), wr.getRadioId(), fullUrl));
        sendIntent.setType("text/plain");
        Intent i = Intent.createChooser(sendIntent, BaseApplication.getAppContext().getResources().getText(R.string.share_title));
        // The chooser is started from the application context rather than an Activity, and Android
        // rejects such a start without FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(i);
        // Runs only after startActivity returns, so if the start throws, no audience share is
        // recorded although the stats gesture already was.
        AudienceTracker.getInstance().sendShare(type, section);
    }

    /**
     * The message uses the parent podcast's title, the episode title and the episode URL;
     * AudienceTracker gets the episode title with an empty section.
     */
    public static void sharePodcast(PodcastEpisode file)
    {
        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(BaseApplication.getAppContext().getString(R.string.NRJClickActionShare));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, BaseApplication.getAppContext().getString(R.string.share_podcast_content, file.getPodcast().getTitle(), file.getTitle(), file.getUrl()));
        sendIntent.setType("text/plain");
        Intent i = Intent.createChooser(sendIntent, BaseApplication.getAppContext().getResources().getText(R.string.share_title));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(i);
        AudienceTracker.getInstance().sendShare(file.getTitle(),"");
    }

    /**
     * The message uses the mixtape title and the app name; AudienceTracker gets the mixtape title
     * with an empty section.
     */
    public static void shareMixtape(Mixtape mix)
    {

        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterPlayer).sendGesture(BaseApplication.getAppContext().getString(R.string.NRJClickActionShare));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, BaseApplication.getAppContext().getString(R.string.share_mixtape_content, mix.getTitle(), BaseApplication.getAppContext().getString(R.string.app_name)));
        sendIntent.setType("text/plain");
        Intent i = Intent.createChooser(sendIntent, BaseApplication.getAppContext().getResources().getText(R.string.share_title));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(i);
        AudienceTracker.getInstance().sendShare(mix.getTitle(),"");

    }
}
