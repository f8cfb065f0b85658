// Stand-in for Play Billing's SkuDetailsParams.
package app.drawer.folder;

import java.util.ArrayList;

public final class SkuParams {
    public String skuType;
    public ArrayList<String> skusList;
}
