/*
 * Picks which ad provider to create using percentage weights from remote config. loadConfig parses
 * a JSON object whose "none" and "adtech" keys each carry an interstitial weight "i" and a banner
 * weight "b"; if no config client is returned, a built-in string giving adtech 100 for both is
 * used. getProvider fills a 100-slot pool from those weights and draws a random slot, returning an
 * AdtechAdProvider or null. loadConfig must run before getProvider because the providers list is
 * only created in loadConfig.
 */
package fr.synonia.nrj.ads;

import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.util.Logger;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import redshift.cam.CamClient;
import redshift.service.CamHandlerService;

public class AdRepartition {
  private static AdRepartition instance = null;

  /**
   * Ad type codes for getProvider. Only TYPE_ADTECH and TYPE_INTERSTITIAL are tested there; every
   * other code uses the banner weights.
   */
  public static int TYPE_INTERSTITIAL = 0;
  public static int TYPE_ADTECH = 1;
  public static int TYPE_BANNER = 2;
  public static int TYPE_VIDEO = 3;
  public static int TYPE_NATIVE = 4;
  public static int TYPE_REWARDED = 5;

  private ArrayList<RepartitionEntry> providers;

  private RepartitionEntry noneProvider;
  private RepartitionEntry adtechProvider;

  public static AdRepartition getInstance() {
    if(instance == null) {
      instance = new AdRepartition();
    }
    return instance;
  }

  public void loadConfig() {
    this.providers = new ArrayList<RepartitionEntry>();

    try {
      CamClient configHandler = CamHandlerService.getClient(BaseApplication.getAppContext());
      String adRepartConfigEntry = "{\"none\":{\"i\":0,\"b\":0},\"adtech\":{\"i\":100,\"b\":100}}";

      if (null != configHandler) {
        adRepartConfigEntry = configHandler.getString("ad_param_repartition", "{\"none\":{\"i\":0,\"b\":0},\"adtech\":{\"i\":100,\"b\":100}}");
      }

      Logger.logInfo("adRepartConfigString", " " + adRepartConfigEntry);

      JSONObject json = new JSONObject(adRepartConfigEntry);

      if (json.has("none")) {
        JSONObject jsonEntry = (JSONObject) json.get("none");
        this.noneProvider = new RepartitionEntry();
        this.noneProvider.interstitialWeight = jsonEntry.getInt("i");
        this.noneProvider.bannerWeight = jsonEntry.getInt("b");
        this.providers.add(this.noneProvider);
      }

      if(json.has("adtech")) {
        JSONObject jsonEntry = (JSONObject) json.get("adtech");
        this.adtechProvider = new RepartitionEntry();
        this.adtechProvider.interstitialWeight = jsonEntry.getInt("i");
        this.adtechProvider.bannerWeight = jsonEntry.getInt("b");
        this.providers.add(this.adtechProvider);
      }

    } catch (JSONException e) {
      // A malformed string or a missing "i" or "b" key stops parsing here, so providers keeps only
      // the entries added before the failure.
      Crashlytics.logException(e);
    }

  }

  public AdProvider getProvider(int adType) {
    AdProvider randomProvider = null;
    // TYPE_ADTECH skips the weighted draw whenever an adtech entry was configured, even if its
    // weights are 0.
    if(adType == TYPE_ADTECH && this.adtechProvider != null) {
      randomProvider = new AdtechAdProvider();
    } else {
      int poolSize = 100;
      int lowerPoolBound = 0;
      int[] pool = new int[poolSize];

      // Each entry fills as many pool slots as its percentage for this ad type
      try {
        for (RepartitionEntry entry : this.providers) {
          int adTypePercent = adType == TYPE_INTERSTITIAL ? entry.interstitialWeight : entry.bannerWeight;
          // The loop runs adTypePercent times, with i going from 100 up to 100 + percent, while
          // only lowerPoolBound indexes the pool. For example, none 30 followed by adtech 70 fills
          // slots 0-29 and 30-99.
          for (int i = pool.length; i < pool.length  + adTypePercent; i++) {
            pool[lowerPoolBound] = entry.hashCode();
            lowerPoolBound = lowerPoolBound + 1;
          }
        }
      } catch(ArrayIndexOutOfBoundsException e) {
        // Weights summing past 100 overflow at slot 100, the first 100 slots stay filled, and the
        // draw goes on. Sums under 100 leave trailing slots at 0, and those select no provider.
        Crashlytics.logException(new Exception("BAD ADS REPART CONFIG (over than 100%) " + e.getLocalizedMessage()));
      }

      int randomNumber = randomInt(0, pool.length - 1);

      // Only a slot holding the adtech entry's hash creates a provider. A slot from the none entry
      // or an unfilled slot returns null.
      if(this.adtechProvider != null && pool[randomNumber] == this.adtechProvider.hashCode()) {
        Logger.logWarning("REPART", "ADTECH");
        randomProvider = new AdtechAdProvider();
      } else {
        Logger.logWarning("REPART", "NONE");
      }

    }
    return randomProvider;
  }

  public static int randomInt(final int min, final int max) {
    final Random rand = new Random();
    // Both ends are inclusive: randomInt(0, 99) is nextInt(100) + 0, which gives 0 to 99.
    return rand.nextInt((max - min) + 1) + min;
  }

  public class RepartitionEntry {
    public int interstitialWeight;
    public int bannerWeight;
  }

}
