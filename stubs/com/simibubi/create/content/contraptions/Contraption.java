// Stand-in for Create's Contraption: the structure it is built of; its client side, if it has one.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.contraptions.render.ClientContraption;

public class Contraption {
    public final String structure;

    public Contraption(String structure) {
        this.structure = structure;
    }

    public ClientContraption getClient() {
        return this instanceof ClientContraption client ? client : null;
    }
}
