/*
 * Exposes a UPnP service through Cling's annotation binding, with four actions for a file-sharing
 * exchange: a share request, an accept-or-deny answer, a cancel and progress updates. Each action
 * copies its input arguments into the matching state-variable fields, resets the return code and
 * cause, and passes the call on to the listener taken from BrowseActivity.getInstance(). The
 * output arguments name those same fields, so the caller gets back the uuid, uin and seq it sent,
 * plus the return code and cause. The listener's result decides whether an action fails by
 * throwing or, for a share request, reports a conflict.
 */
package org.teleal.cling.android.browser;

import com.ixsalix.log.Logger;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.binding.annotations.UpnpStateVariable;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

@UpnpService(serviceId = @UpnpServiceId("wifi-transfer:1"), serviceType = @UpnpServiceType(value = "wifi-transfer", version = 1))
public class FileTransfer {

    /**
     * The only nonzero value outRetCode can carry; for a share request, any listener code other
     * than this or -1 leaves it 0.
     */
    public final static int CODE_CONFLICT = 409;

    private static final String TAG = FileTransfer.class.getSimpleName();

    /**
     * These fields are both the Cling state variables that type the action arguments and the
     * storage that the actions write and the output arguments read; with sendEvents false, no
     * change is sent to subscribers.
     */
    @UpnpStateVariable(sendEvents = false)
    private String VAR_UUID;

    @UpnpStateVariable(sendEvents = false)
    private String VAR_UIN;

    @UpnpStateVariable(sendEvents = false)
    private UnsignedIntegerFourBytes VAR_SEQ;

    @UpnpStateVariable(sendEvents = false)
    private String VAR_TOKEN;

    @UpnpStateVariable(sendEvents = false)
    private String VAR_HOST;

    @UpnpStateVariable(sendEvents = false)
    private UnsignedIntegerTwoBytes VAR_PORT;

    @UpnpStateVariable(sendEvents = false)
    private String VAR_FILES;

    @UpnpStateVariable(sendEvents = false)
    private String VAR_UPDATES;

    @UpnpStateVariable(sendEvents = false)
    private int VAR_RET_CODE;

    /**
     * Each action sets this to the empty string and nothing assigns another value, so outRetCause
     * is always empty.
     */
    @UpnpStateVariable(sendEvents = false)
    private String VAR_RET_CAUSE;

    /**
     * Replaced on every action call by BrowseActivity.getInstance(), so a listener set from
     * outside through setEventListener lasts only until the next action.
     */
    private EventLinstener mEventLinstener;

    public void setEventListener(EventLinstener listener) {
        this.mEventLinstener = listener;
    }

    /**
     * Handles an incoming share offer. Every input, including token, host, port and files, is kept
     * in the fields, but only uuid, uin, seq and the return pair go back to the caller.
     */
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "outUuid", stateVariable = "VAR_UUID"),
            @UpnpOutputArgument(name = "outUin", stateVariable = "VAR_UIN"),
            @UpnpOutputArgument(name = "outSeq", stateVariable = "VAR_SEQ"),
            @UpnpOutputArgument(name = "outRetCode", stateVariable = "VAR_RET_CODE"),
            @UpnpOutputArgument(name = "outRetCause", stateVariable = "VAR_RET_CAUSE")

    })
    public void FileShareReq(@UpnpInputArgument(name = "inUuid", stateVariable = "VAR_UUID")
                             String uuid,
                             @UpnpInputArgument(name = "inUin", stateVariable = "VAR_UIN")
                             String uin,
                             @UpnpInputArgument(name = "inToken", stateVariable = "VAR_TOKEN")
                             String token,
                             @UpnpInputArgument(name = "inSeq", stateVariable = "VAR_SEQ")
                             UnsignedIntegerFourBytes seq,
                             @UpnpInputArgument(name = "inHost", stateVariable = "VAR_HOST")
                             String host,
                             @UpnpInputArgument(name = "inPort", stateVariable = "VAR_PORT")
                             UnsignedIntegerTwoBytes port,
                             @UpnpInputArgument(name = "inFiles", stateVariable = "VAR_FILES")
                             String files)
            throws Exception {
        VAR_UUID = uuid;
        VAR_UIN = uin;
        VAR_SEQ = seq;
        VAR_TOKEN = token;
        VAR_HOST = host;
        VAR_PORT = port;
        VAR_FILES = files;

        VAR_RET_CODE = 0;
        VAR_RET_CAUSE = "";
        // If getInstance returns null, the request succeeds with return code 0 and no listener
        // sees it.
        setEventListener(BrowseActivity.getInstance());
        if (mEventLinstener != null) {
            int code = mEventLinstener.onFileShareReq(uuid, uin, token, seq, host, port, files);
            Logger.d(TAG, "onFileShareReq code: " + code);
            // Trace: if the listener returns 409, outRetCode is 409; if it returns -1, the action
            // throws instead of returning outputs; if it returns 0 or any other value, outRetCode
            // stays 0.
            if (code == CODE_CONFLICT) {
                VAR_RET_CODE = CODE_CONFLICT;
            } else if (code == -1) {
                // Throwing is the only way this action signals refusal to the caller; the fields
                // set above keep their values until the next call overwrites them.
                throw new Exception();
            }
        }
        Logger.d(TAG, "onFileShareReq VAR_RET_CODE: " + VAR_RET_CODE);
    }

    /**
     * Carries the peer's answer to a share offer. The listener's boolean decides success, and
     * false makes the action throw. Token, host and port are not inputs here, so those fields keep
     * their values from the last share request.
     */
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "outUuid", stateVariable = "VAR_UUID"),
            @UpnpOutputArgument(name = "outUin", stateVariable = "VAR_UIN"),
            @UpnpOutputArgument(name = "outSeq", stateVariable = "VAR_SEQ"),
            @UpnpOutputArgument(name = "outRetCode", stateVariable = "VAR_RET_CODE"),
            @UpnpOutputArgument(name = "outRetCause", stateVariable = "VAR_RET_CAUSE")
    })
    public void FileShareAcceptOrDeny(@UpnpInputArgument(name = "inUuid", stateVariable = "VAR_UUID")
                                      String uuid,
                                      @UpnpInputArgument(name = "inUin", stateVariable = "VAR_UIN")
                                      String uin,
                                      @UpnpInputArgument(name = "inSeq", stateVariable = "VAR_SEQ")
                                      UnsignedIntegerFourBytes seq,
                                      @UpnpInputArgument(name = "inFiles", stateVariable = "VAR_FILES")
                                      String files)
            throws Exception {
        VAR_UUID = uuid;
        VAR_UIN = uin;
        VAR_SEQ = seq;
        VAR_FILES = files;

        VAR_RET_CODE = 0;
        VAR_RET_CAUSE = "";
        setEventListener(BrowseActivity.getInstance());
        if (mEventLinstener != null) {
            boolean result = mEventLinstener
                    .onFileShareAcceptOrDeny(uuid, uin, seq, files);
            if (!result) {
                throw new Exception();
            }
        }
    }

    /**
     * Notifies the listener of a cancelled share. Unlike the two actions above, it declares no
     * exception and has no listener result to check, so it completes with return code 0 unless the
     * listener itself throws.
     */
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "outUuid", stateVariable = "VAR_UUID"),
            @UpnpOutputArgument(name = "outUin", stateVariable = "VAR_UIN"),
            @UpnpOutputArgument(name = "outSeq", stateVariable = "VAR_SEQ"),
            @UpnpOutputArgument(name = "outRetCode", stateVariable = "VAR_RET_CODE"),
            @UpnpOutputArgument(name = "outRetCause", stateVariable = "VAR_RET_CAUSE")
    })
    public void FileShareCancelReq(@UpnpInputArgument(name = "inUuid", stateVariable = "VAR_UUID")
                                   String uuid,
                                   @UpnpInputArgument(name = "inUin", stateVariable = "VAR_UIN")
                                   String uin,
                                   @UpnpInputArgument(name = "inSeq", stateVariable = "VAR_SEQ")
                                   UnsignedIntegerFourBytes seq,
                                   @UpnpInputArgument(name = "inFiles", stateVariable = "VAR_FILES")
                                   String files) {
        VAR_UUID = uuid;
        VAR_UIN = uin;
        VAR_SEQ = seq;
        VAR_FILES = files;

        VAR_RET_CODE = 0;
        VAR_RET_CAUSE = "";
        setEventListener(BrowseActivity.getInstance());
        if (mEventLinstener != null) {
            mEventLinstener.onFileShareCancelReq(uuid, uin, seq, files);
        }
    }

    /**
     * Forwards progress updates for a share. The updates value is stored in VAR_UPDATES, which no
     * output argument reads, and VAR_FILES keeps its earlier value.
     */
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "outUuid", stateVariable = "VAR_UUID"),
            @UpnpOutputArgument(name = "outUin", stateVariable = "VAR_UIN"),
            @UpnpOutputArgument(name = "outSeq", stateVariable = "VAR_SEQ"),
            @UpnpOutputArgument(name = "outRetCode", stateVariable = "VAR_RET_CODE"),
            @UpnpOutputArgument(name = "outRetCause", stateVariable = "VAR_RET_CAUSE")
    })
    public void FileShareUpdateProgress(@UpnpInputArgument(name = "inUuid", stateVariable = "VAR_UUID")
                                        String uuid,
                                        @UpnpInputArgument(name = "inUin", stateVariable = "VAR_UIN")
                                        String uin,
                                        @UpnpInputArgument(name = "inSeq", stateVariable = "VAR_SEQ")
                                        UnsignedIntegerFourBytes seq,
                                        @UpnpInputArgument(name = "inUpdates", stateVariable = "VAR_UPDATES")
                                        String updates) {
        // The return code and cause are reset here, so outRetCode and outRetCause do not carry
        // whatever the previous action left.
        VAR_UUID = uuid;
        VAR_UIN = uin;
        VAR_SEQ = seq;
        VAR_UPDATES = updates;

        VAR_RET_CODE = 0;
        VAR_RET_CAUSE = "";
        setEventListener(BrowseActivity.getInstance());
        if (mEventLinstener != null) {
            mEventLinstener.onFileShareUpdateProgress(uuid, uin, seq, updates);
        }
    }

    /**
     * Implemented by whatever BrowseActivity.getInstance() returns; each method receives the
     * action's input arguments unchanged.
     */
    public interface EventLinstener {

        /**
         * Return CODE_CONFLICT to report a conflict, or -1 to make the share request fail; any
         * other value counts as success with code 0.
         */
        public int onFileShareReq(final String uuid, final String uin, final String token, final UnsignedIntegerFourBytes seq, final String host,
                final UnsignedIntegerTwoBytes port,
                final String files);

        /**
         * Return false to make the accept-or-deny action fail.
         */
        public boolean onFileShareAcceptOrDeny(final String uuid, final String uin, final UnsignedIntegerFourBytes seq, final String files);

        public void onFileShareCancelReq(final String uuid, final String uin, final UnsignedIntegerFourBytes seq, final String files);

        public void onFileShareUpdateProgress(final String uuid, final String uin, final UnsignedIntegerFourBytes seq, final String updates);

    }
}
