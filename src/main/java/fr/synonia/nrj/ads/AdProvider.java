/*
 * Abstract base for ad sources. Subclasses set up with an Activity, show or preload interstitials,
 * and display, refresh or resume banners in a container. Delay and priority default to 0, and
 * AdHost is stored through setHost.
 */
package fr.synonia.nrj.ads;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AdProvider {
	protected AdHost host;

	public void setHost(AdHost host) {
		this.host = host;
	}

	public int getDelay() {
		return 0;
	}

	public int getPriority() {
		return 0;
	}

	abstract public void init(Activity activity);

	abstract public void display(ViewGroup container);

	abstract public void show();

	abstract public void preload();

	abstract public void refresh(ViewGroup container);

	abstract public void resume(ViewGroup container);

	public interface AdHost {
	}
}
