// Stand-in for the youth Banner v1 page transformers (v1 not served by the registry). Only the
// default one is used: the next page replaces the current one without an effect.
package com.youth.banner;

public class Transformer {
    public static final Transformer Default = new Transformer();

    private Transformer() {
    }
}
