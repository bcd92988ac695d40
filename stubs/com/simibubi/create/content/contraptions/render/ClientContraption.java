// Stand-in for Create's ClientContraption: a contraption on the client, whose visual is rebuilt
// whenever structureVersion changes.
package com.simibubi.create.content.contraptions.render;

import com.simibubi.create.content.contraptions.Contraption;

public class ClientContraption extends Contraption {
    public int structureVersion;

    public ClientContraption(String structure) {
        super(structure);
    }
}
