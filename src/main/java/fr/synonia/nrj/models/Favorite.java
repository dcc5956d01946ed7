package fr.synonia.nrj.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A favourite web radio. The favourites list itself lives in Settings2; this wraps one radio for
 * the favourites page, and is the row type of FavoritesRepository.
 */
@DatabaseTable
public class Favorite {

    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "webradio", foreign = true)
    private WebRadios webradio;

    public Favorite() {
    }

    public static Favorite newInstance(WebRadios webradio) {
        Favorite favorite = new Favorite();
        favorite.id = String.valueOf(webradio.getRadioId());
        favorite.webradio = webradio;
        return favorite;
    }

    public WebRadios getWebradio() {
        return webradio;
    }
}
