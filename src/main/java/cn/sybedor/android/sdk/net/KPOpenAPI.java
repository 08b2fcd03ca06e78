/*
 * Sends each file, account and sharing operation to one SybedorAPI instance and turns client
 * exceptions into KPException reports. The api field is package-visible, so the task classes in
 * this package can call it from their worker threads, and handleException is their common failure
 * path. In the synchronous branch, failures are printed and swallowed, so a null return can mean
 * either a failure or an operation that has no result.
 */
package cn.sybedor.android.sdk.net;

import android.graphics.drawable.Drawable;

import cn.sybedor.client.SybedorAPI;
import cn.sybedor.client.exception.SybedorAuthExpiredException;
import cn.sybedor.client.exception.SybedorIOException;
import cn.sybedor.client.exception.SybedorServerException;
import cn.sybedor.client.model.SybedorFile;
import cn.sybedor.client.session.OauthSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Front end over SybedorAPI. With a null callback each call runs on the calling thread and returns
 * its result. Otherwise it starts an AsyncTask, returns null, and reports through the callback.
 */
public class KPOpenAPI {

    /**
     * Obtained once in the constructor from SybedorAPI.getInstance for the given session, and read
     * by every task started here.
     */
    SybedorAPI api;

    public KPOpenAPI(OauthSession session) {
        api = SybedorAPI.getInstance(session);
    }

    /**
     * The task classes call this from their catch blocks with the callback they were built with,
     * so that callback must be non-null. The instanceof chain takes the first matching type. The
     * two socket checks come before the IOException branch because both exception types are
     * IOExceptions and would otherwise be reported as io_error. For example, a
     * SocketTimeoutException ends as onFail(888, exp, info) with the error socket_timeout.
     */
    final void handleException(Exception e, KPCallback callback) {
        KPException.NetError error = KPException.NetError.unknown;
        // 888 is reported for every failure except a SybedorServerException, whose own code is
        // passed instead.
        int status = 888;
        if (e instanceof SybedorAuthExpiredException) {
            error = KPException.NetError.client_not_login;
        } else if (e instanceof SybedorServerException) {
            // The server's msg text is parsed into a KPException only to borrow its error kind;
            // the wrapper built below carries the original exception.
            KPException exp = KPException.parse(((SybedorServerException) e).msg);
            error = exp.getError();
            status = ((SybedorServerException) e).code;
        } else if (e instanceof SocketTimeoutException) {
            error = KPException.NetError.socket_timeout;
        } else if (e instanceof SocketException) {
            error = KPException.NetError.socket_error;
        } else if (e instanceof IOException) {
            error = KPException.NetError.io_error;
        }
        KPException exp = new KPException(e, error);
        callback.onFail(status, exp, exp.getErrorInfo());
    }

    /**
     * Without a callback, only the three client exception types are caught and printed, leaving
     * null as the result; a runtime exception still reaches the caller.
     */
    public Object accountInfo(final KPCallback callback) {
        if (callback == null) {
            try {
                return api.accountInfo();
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            }
        } else {
            new AccountInfoTask(this, callback).execute();
        }
        return null;
    }

    /**
     * Keeps the result in a local so both branches fall through to one return. It returns the
     * copied SybedorFile on synchronous success, and null on failure or when a CopyTask was
     * started.
     */
    public Object copy(String from_path, String to_path, final KPCallback callback) {
        SybedorFile file = null;
        if (callback == null) {
            try {
                file = api.copyFromPath(from_path, to_path);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            }
        } else {
            new CopyTask(this, from_path, to_path, callback).execute();
        }
        return file;
    }

    /**
     * Returns the new folder's SybedorFile when run synchronously; on the task path it is
     * delivered through the callback instead.
     */
    public Object createFolder(String path, final KPCallback callback) {
        if (callback == null) {
            try {
                return api.createFolder(path);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            }
        } else {
            new CreateFolderTask(this, path, callback).execute();
        }
        return null;
    }

    /**
     * With a null callback it runs on the calling thread; always returns null.
     */
    public Object delete(String path, final KPCallback callback) {
        // Catches every Exception here, so no failure of a synchronous delete reaches the caller.
        if (callback == null) {
            try {
                api.delete(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        new DeleteTask(this, path, callback).execute();
        return null;
    }

    public Object download(String path, File file, boolean overwrite,
            final KPCallback callback) {
        // The synchronous download passes a null progress listener and returns null even when it
        // completes; the final catch also absorbs runtime exceptions.
        if (callback == null) {
            try {
                api.downloadFile(path, file, overwrite, null);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new DownloadTask(this, callback, path, file, overwrite).execute();
        }
        return null;
    }

    public Object metadata(String path, Boolean recursive,
            final KPCallback callback) {
        // recursive is forwarded unchanged to api.metadata and, on the task path, to MetadataTask
        // as its withChildren flag.
        if (callback == null) {
            try {
                return api.metadata(path, recursive);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            }
        } else {
            new MetadataTask(this, path, recursive, callback).execute();
        }
        return null;
    }

    public Object move(String from_path, String to_path, final KPCallback callback) {
        // Like delete, a synchronous move swallows every exception and returns null whether or not
        // it succeeded.
        if (callback == null) {
            try {
                api.move(from_path, to_path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        new MoveTask(this, from_path, to_path, callback).execute();
        return null;
    }

    /**
     * type is handed to SharesTask in the position that class stores as expiry, and from there it
     * goes on as the third argument of api.shares.
     */
    public Object shares(String path, String password, String type,
            final KPCallback callback) {
        if (callback == null) {
            try {
                return api.shares(path, password, type);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            }
        } else {
            new SharesTask(this, path, password, type, callback).execute();
        }
        return null;
    }

    public Object thumbnail(int width, int height, String path,
            final KPCallback callback) {
        if (callback == null) {
            // Buffers the whole thumbnail in memory, then builds a Drawable from those bytes with
            // path as the source name.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                api.thumbnail(width, height, path, out, null);
                ByteArrayInputStream in = new ByteArrayInputStream(
                        out.toByteArray());
                return Drawable.createFromStream(in, path);
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorIOException e) {
                e.printStackTrace();
            }
        } else {
            new ThumbnailTask(this, width, height, path, callback).execute();
        }
        return null;
    }

    public Object upload(String path, File file, final KPCallback callback) {
        if (callback == null) {
            try {
                // Synchronous uploads pass no progress listener and always return null; the
                // trailing catch of Exception takes anything the typed catches miss.
                api.uploadFile(path, file, null);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new UploadTask(this, callback, path, file).execute(); 
        }
        return null;
    }
    
}
