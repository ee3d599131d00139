/*
 * Defines the GMS module's log and error messages as triples of static fields that share a numeric
 * suffix: an int id, a java.util.logging Level and a text pattern whose numbered placeholders take
 * arguments in order. The static initializer hands the class to ErrorMsgManager.init. Reading a
 * non-final static field forces class initialization in Java, so that call has run before any id
 * is read. The numbers group by topic: below 1000 for lifecycle, view and messaging events, 1001
 * to 1003 for null-value warnings, and 1019 onward for the distributed state cache.
 */
package jeus.gms;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage;

/**
 * Messages that can be seen by outside users such as info, warning or throwable message.
 */
public class JeusMessage_GMS extends JeusMessage {
    public static final String moduleName = "GMS";

    /**
     * Not final and not initialized here, so its value is whatever the ErrorMsgManager.init call
     * in the static block leaves, and 0 otherwise.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.INFO;
    /**
     * Placeholder {0} takes the group name; with level INFO, this message shows under the default
     * java.util.logging threshold.
     */
    public static final String _1_MSG =
            "Group Management Service for the group '{0}' has been initialized.";
    public static int _2;
    public static final Level _2_LEVEL = Level.INFO;
    public static final String _2_MSG =
            "Joining into the group '{0}'.";
    public static int _3;
    public static final Level _3_LEVEL = Level.INFO;
    public static final String _3_MSG =
            "Leaving from the group '{0}'.";
    public static int _4;
    public static final Level _4_LEVEL = Level.INFO;
    public static final String _4_MSG =
            "Registering a listener '{0}'.";
    public static int _6;
    public static final Level _6_LEVEL = Level.WARNING;
    /**
     * Two slots: {0} is the unique token of the duplicate node and {1} its address, in that
     * argument order.
     */
    public static final String _6_MSG =
            "Duplicated node detected. unique-token: {0}, address: {1}.";
    public static int _100;
    public static final Level _100_LEVEL = Level.INFO;
    public static final String _100_MSG =
            "Processing a {0} from {1}.";
    public static int _101;
    public static final Level _101_LEVEL = Level.FINER;
    /**
     * The newline puts the view dump on its own lines below the heading.
     */
    public static final String _101_MSG =
            "Current view:\n{0}";
    public static int _102;
    public static final Level _102_LEVEL = Level.FINER;
    public static final String _102_MSG =
            "A leader of group {0} has been changed from {1} to {2}.";
    public static int _103;
    public static final Level _103_LEVEL = Level.FINER;
    public static final String _103_MSG =
            "A new leader of group {0} has been elected to {1}.";
    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG =
            "Processing a direct message: {0}.";
    public static int _105;
    public static final Level _105_LEVEL = Level.INFO;
    public static final String _105_MSG =
            "Dump current cluster view.\n{0}";
		/**
		 * These are string-only constants with no matching id or Level field, unlike the triples
		 * around them; their names tie them to message 105's dump.
		 */
		public static final String _105_MSG_1 = "Entire server list";
		public static final String _105_MSG_2 = "Sub list for group ";
    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG =
            "Dump current cluster membership listeners.\n{0}";
		/**
		 * Follows the same pattern for message 106: a label string without its own id or level.
		 */
		public static final String _106_MSG_1 = "Group ";
    public static int _107;
    public static final Level _107_LEVEL = Level.FINE;
    public static final String _107_MSG =
    "Updating sub-group mapping for {0} ... list: {1}";
    public static int _108;
    public static final Level _108_LEVEL = Level.FINE;
    public static final String _108_MSG =
    "Removing sub-group mapping for {0} ... list: {1}";
    public static int _109;
    public static final Level _109_LEVEL = Level.WARNING;
    /**
     * A failed send logs at WARNING while the matching sent message 110 is FINE, so only failures
     * appear at default logging levels.
     */
    public static final String _109_MSG =
    "Failed to send a {0} to {1}";
    public static int _110;
    public static final Level _110_LEVEL = Level.FINE;
    public static final String _110_MSG =
            "Sent a direct message: {0}.";
    public static int _111;
    public static final Level _111_LEVEL = Level.FINE;
    public static final String _111_MSG =
            "Starting to sync cluster information with {0}.";
    public static int _112;
    public static final Level _112_LEVEL = Level.FINE;
    public static final String _112_MSG =
            "Syncing cluster information with {0} completed.";

    public static int _1001;
    public static final Level _1001_LEVEL = Level.WARNING;
    /**
     * Fixed text with no placeholders, so it takes no arguments.
     */
    public static final String _1001_MSG =
            "The group name must not be null.";
    public static int _1002;
    public static final Level _1002_LEVEL = Level.WARNING;
    public static final String _1002_MSG =
            "The server name must not be null.";
    public static int _1003;
    public static final Level _1003_LEVEL = Level.WARNING;
    public static final String _1003_MSG =
            "The listener must not be null.";

    // DSC messages
    public static int _1019;
    public static final Level _1019_LEVEL = Level.FINE;
    public static final String _1019_MSG =
            "Adding (memberToken={0}, componentName={1}, key={2}, value={3}) to the cache. group = {4}";
    public static int _1020;
    public static final Level _1020_LEVEL = Level.FINE;
    public static final String _1020_MSG =
            "Successfully added (memberToken={0}, componentName={1}, key={2}, value={3}) to the cache. group = {4}";
    public static int _1021;
    public static final Level _1021_LEVEL = Level.WARNING;
    /**
     * The failure messages in this block (1021, 1024, 1029) are WARNING, while the attempt and
     * success messages are FINE.
     */
    public static final String _1021_MSG =
            "Adding (memberToken={0}, componentName={1}, key={2}, value={3}) to the cache failed. group = {4}";
    public static int _1022;
    public static final Level _1022_LEVEL = Level.FINE;
    public static final String _1022_MSG =
            "Retrieving (memberToken={0}, componentName={1}, key={2}) from the cache. group = {3}";
    public static int _1023;
    public static final Level _1023_LEVEL = Level.FINE;
    public static final String _1023_MSG =
            "Successfully retrieved (memberToken={0}, componentName={1}, key={2}, value={3}) from the cache. group = {4}";
    public static int _1024;
    public static final Level _1024_LEVEL = Level.WARNING;
    /**
     * Has no value slot, so the group moves to {3}; this message takes four arguments where 1023
     * takes five.
     */
    public static final String _1024_MSG =
            "Failed to get (memberToken={0}, componentName={1}, key={2}) from the cache. group = {3}";
    public static int _1025;
    public static final Level _1025_LEVEL = Level.FINE;
    public static final String _1025_MSG =
            "Retrieving (memberToken={0}, componentName={1}) from the cache. group = {2}";
    public static int _1026;
    public static final Level _1026_LEVEL = Level.FINE;
    public static final String _1026_MSG =
            "Successfully got (memberToken={0}, componentName={1}, values={2}) from the cache. group = {3}";
    public static int _1027;
    public static final Level _1027_LEVEL = Level.FINE;
    public static final String _1027_MSG =
            "Removing (memberToken={0}, componentName={1}, key={2}) from the cache. group = {3}";
    public static int _1028;
    public static final Level _1028_LEVEL = Level.FINE;
    public static final String _1028_MSG =
            "Successfully removed (memberToken={0}, componentName={1}, key={2}) from the cache. group = {3}";
    public static int _1029;
    public static final Level _1029_LEVEL = Level.WARNING;
    public static final String _1029_MSG =
            "Removing (memberToken={0}, componentName={1}, key={2}) from the cache failed. group = {3}";
    public static int _1030;
    public static final Level _1030_LEVEL = Level.FINE;
    public static final String _1030_MSG =
            "Waiting for the DSC first sync. count = ({0}/{1}), group = {2}";
    public static int _1031;
    public static final Level _1031_LEVEL = Level.FINER;
    /**
     * Uses FINER, the most detailed level in this class, since it prints the whole cache contents.
     */
    public static final String _1031_MSG =
            "The current DSC contents ({0}) are: {1}";

    // message ids are assigned by the manager
    static {
        // Runs once during class initialization, after the static field initializers above it in
        // textual order, so the Level and text fields are already set when init receives the
        // class.
        ErrorMsgManager.init(JeusMessage_GMS.class);
    }
}
