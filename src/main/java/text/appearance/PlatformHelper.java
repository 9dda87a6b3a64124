/*
 * Static pass-throughs to builder methods that exist only on newer platform levels:
 * ContentInfo.Builder and JobInfo.Builder.setExpedited were added in API 31. Each helper changes
 * or creates a builder and returns nothing else, so callers must check Build.VERSION before
 * calling them.
 */
package text.appearance;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public abstract class PlatformHelper {
    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }
    /**
     * Changes the given builder in place and returns nothing.
     */
    public static void setExpeditedJob(JobInfo.Builder jobBuilder) {
        jobBuilder.setExpedited(true);
    }
    public static void setContentFlags(ContentInfo.Builder contentBuilder, int flags) {
        contentBuilder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder contentBuilder, Uri linkUri) {
        contentBuilder.setLinkUri(linkUri);
    }

    public static void setContentExtras(ContentInfo.Builder contentBuilder, Bundle extras) {
        contentBuilder.setExtras(extras);
    }
}
