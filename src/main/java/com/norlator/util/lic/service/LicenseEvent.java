/*
 * Immutable base for license events, holding the feature descriptor, its state, and a type that
 * each subclass constructor fixes.
 */
package com.norlator.util.lic.service;

public abstract class LicenseEvent {

    /**
     * The type drives dispatch in AbstractLicenseListener, which casts the event to the subclass
     * that matches the type, so each type must be paired with its own subclass.
     */
    public enum Type {
        CHECK, CHECK_IN, CHECK_OUT;
    }

    private final LicenseFeatureDescriptor licenseFeatureDescriptor;
    private final LicenseFeatureState state;
    private final Type type;

    public LicenseEvent(Type type, LicenseFeatureDescriptor licenseFeatureDescriptor, LicenseFeatureState state) {
        this.type = type;
        this.licenseFeatureDescriptor = licenseFeatureDescriptor;
        this.state = state;
    }

    /**
     * @return the state
     */
    public LicenseFeatureState getState() {
        return state;
    }

    /**
     * @return the licenseFeatureDescriptor
     */
    public LicenseFeatureDescriptor getLicenseFeatureDescriptor() {
        return this.licenseFeatureDescriptor;
    }

    /**
     * @return the type
     */
    public Type getType() {
        return this.type;
    }
}
