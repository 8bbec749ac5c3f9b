package com.ixtavik.htl.system.activation.model;

import java.io.Serializable;

/** The activation server's answer: whether the key is activated, and for which device. */
public class ActivationResponseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Until set, activated is false and instance null.
     */
    private boolean activated;
    private String instance;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }
}
