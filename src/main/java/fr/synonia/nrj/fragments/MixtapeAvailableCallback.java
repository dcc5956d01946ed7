/*
 * Untyped RxJava Action1 that hands each emitted value, together with one fixed Mixtape, to
 * MixtapesAvailableFragment.onStoragePermissionResult.
 */
package fr.synonia.nrj.fragments;

import fr.synonia.nrj.models.Mixtape;

import rx.functions.Action1;

final class MixtapeAvailableCallback implements Action1{
    private final MixtapesAvailableFragment fragment;
    private final Mixtape mixtape;

    private MixtapeAvailableCallback(MixtapesAvailableFragment fragment, Mixtape mixtape) {
        this.fragment = fragment;
        this.mixtape = mixtape;
    }

    public static Action1 create(MixtapesAvailableFragment fragment, Mixtape mixtape) {
        return new MixtapeAvailableCallback(fragment, mixtape);
    }

    @Override
    public void call(Object object) {
        // The emitted value must be a Boolean: any other type throws ClassCastException at this
        // cast, while a null passes through as a null Boolean.
        fragment.onStoragePermissionResult(mixtape, (Boolean)object);
    }
}
