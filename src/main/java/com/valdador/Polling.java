/*
 * Registers one fetch action per content feed, plus a location update, with a DownloadPool whose
 * execution is keyed by this class's name. Each poll method adds its action only when the pool
 * does not already report holding it, and attaches a listener that reports start and completion
 * through the onPollingStarted and onPollingEnded hooks, which subclasses override, passing the
 * feed's name constant. With pollOnce the action removes itself after its first completion;
 * otherwise it stays registered. The location action removes itself only once a location is
 * fetched, and stop clears and halts the pool under the same class-name key.
 */
package com.valdador;

import android.content.Context;
import android.widget.Toast;

import com.Download.DownloadAction;
import com.Download.DownloadPool;
import com.valdador.Blog.GetBlog;
import com.valdador.Blog.GetBlogComments;
import com.valdador.Flyer.GetFlyer;
import com.valdador.Gallery.GetGallery;
import com.valdador.Gig.GetGig;
import com.valdador.Location.UpdateUserLocation;
import com.valdador.Podcast.GetPodcast;

public class Polling {

    /**
     * Names passed to onPollingStarted and onPollingEnded so one override can tell the seven
     * actions apart.
     */
    public static final String Gig = "gig";

    public static final String BLOG = "blog";

    public static final String BLOGCOMMENTS = "blogComments";

    public static final String FLYER = "flyer";

    public static final String GALLERY = "gallery";

    public static final String UPDATELOCATION = "updateLocation";

    public static final String PODCAST = "podcast";

    private GetGig _getGig;

    private GetBlog _getBlog;

    private GetBlogComments _getBlogComments;

    private GetFlyer _getFlyer;

    private GetGallery _getGallery;

    private GetPodcast _getPodcast;

    private UpdateUserLocation _updateUserLocation;

    private DownloadPool _downloadPool;

    private Context _context;

    /**
     * Builds every feed fetcher up front with the given context; the location action is left null
     * until updateUserLocation creates it.
     */
    public Polling(Context context) {
        _context = context;
        _getGig = new GetGig(_context);
        _getBlog = new GetBlog(_context);
        _getBlogComments = new GetBlogComments(_context);
        _getFlyer = new GetFlyer(_context);
        _getGallery = new GetGallery(_context);
        _getPodcast = new GetPodcast(_context);
        _downloadPool = new DownloadPool();
        // The key is the runtime class name, so an anonymous subclass that overrides the hooks
        // uses its own name here and in stop alike.
        _downloadPool.startExecutionSticky(this.getClass().getName());
    }

    /**
     * Registers all seven actions as repeating polls; each call catches its own exceptions, so a
     * failure inside one does not skip the ones after it.
     */
    public void start() {
        try {
            pollGig(false);
            pollBlog(false);
            pollBlogComments(false);
            pollFlyers(false);
            pollGallery(false);
            updateUserLocation();
            pollPodcast(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering again while the action is held does nothing, so the first call's flag wins:
     * pollGig(false) then pollGig(true) keeps repeating, while pollGig(true) alone removes the
     * action after its first completion, letting a later call add it again.
     */
    public void pollGig(final boolean pollOnce) {
        try {
            if (!_downloadPool.containsAction(_getGig)) {
                _downloadPool.addAction(_getGig, new DownloadAction.DownloadActionListener() {

                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(Gig);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(Gig);
                        // pollOnce is captured when the listener is built, so each listener keeps
                        // the flag of the call that registered it.
                        if (pollOnce) {
                            _downloadPool.removeAction(_getGig);
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard and self-removal rule as pollGig, for the blog feed.
     */
    public void pollBlog(final boolean pollOnce) {
        try {
            if (!_downloadPool.containsAction(_getBlog)) {
                _downloadPool.addAction(_getBlog, new DownloadAction.DownloadActionListener() {
                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(BLOG);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(BLOG);
                        if (pollOnce) {
                            _downloadPool.removeAction(_getBlog);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard and self-removal rule as pollGig, for blog comments.
     */
    public void pollBlogComments(final boolean pollOnce) {
        try {
            if (!_downloadPool.containsAction(_getBlogComments)) {
                _downloadPool.addAction(_getBlogComments, new DownloadAction.DownloadActionListener() {

                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(BLOGCOMMENTS);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(BLOGCOMMENTS);
                        if (pollOnce) {
                            _downloadPool.removeAction(_getBlogComments);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard and self-removal rule as pollGig, for flyers.
     */
    public void pollFlyers(final boolean pollOnce) {
        try {
            if (!_downloadPool.containsAction(_getFlyer)) {
                _downloadPool.addAction(_getFlyer, new DownloadAction.DownloadActionListener() {

                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(FLYER);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(FLYER);
                        if (pollOnce) {
                            _downloadPool.removeAction(_getFlyer);
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard and self-removal rule as pollGig, for the gallery.
     */
    public void pollGallery(final boolean pollOnce) {
        try {
            if (!_downloadPool.containsAction(_getGallery)) {
                _downloadPool.addAction(_getGallery, new DownloadAction.DownloadActionListener() {

                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(GALLERY);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(GALLERY);
                        if (pollOnce) {
                            _downloadPool.removeAction(_getGallery);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call the field is still null, so the check is made against null before any
     * location action exists.
     */
    public void updateUserLocation() {
        try {
            // While the last action still waits for its location this call does nothing, so the
            // field always names the one registered action, which the removal below reads.
            if (!_downloadPool.containsAction(_updateUserLocation)) {
                // A new action is built for each registration, and the override below is what ends
                // it, not the pollOnce flag used by the feed methods.
                _updateUserLocation = new UpdateUserLocation(_context) {

                    @Override
                    public void onLocationFetched() {
                        // Shows the coordinates read from UpdateUserLocation's static latitude and
                        // longitude fields.
                        Toast.makeText(Polling.this._context, "valdador  lat = " + UpdateUserLocation.latitude + "   long = " + UpdateUserLocation.longitude, Toast.LENGTH_LONG)
                                .show();
                        // Removal reads the field at callback time, which the guard above keeps
                        // pointing at this same action.
                        Polling.this._downloadPool.removeAction(Polling.this._updateUserLocation);
                    }

                };
                // This listener only reports start and end; it never removes the action, so a
                // completion without a fetched location leaves it registered.
                _downloadPool.addAction(_updateUserLocation, new DownloadAction.DownloadActionListener() {

                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(UPDATELOCATION);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(UPDATELOCATION);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same guard and self-removal rule as pollGig, for podcasts.
     */
    public void pollPodcast(final boolean pollOnce) {
        try {
            if (!_downloadPool.containsAction(_getPodcast)) {
                _downloadPool.addAction(_getPodcast, new DownloadAction.DownloadActionListener() {

                    @Override
                    public void onDownloadStarted() {
                        onPollingStarted(PODCAST);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        onPollingEnded(PODCAST);
                        if (pollOnce) {
                            _downloadPool.removeAction(_getPodcast);
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses static calls keyed by the class name given to startExecutionSticky in the constructor,
     * clearing the actions before stopping execution rather than going through the instance field.
     */
    public void stop() {
        DownloadPool.clearAllActionsSticky(getClass().getName());
        DownloadPool.stopExecutionSticky(getClass().getName());
    }

    /**
     * Empty hook for subclasses, called from each listener's onDownloadStarted with one of the
     * name constants.
     */
    public void onPollingStarted(String apiName) {

    }

    /**
     * Empty hook called on completion, before any pollOnce removal takes place.
     */
    public void onPollingEnded(String apiName) {

    }
}
