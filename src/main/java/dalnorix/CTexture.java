/*
 * Fetches the context's AssetManager, discards it and returns nothing.
 */
package dalnorix;

import android.content.Context;

public class CTexture
{
    public static void LoadAssetsFile(Context context, String strFName)
    {
        context.getAssets();
    }

}
