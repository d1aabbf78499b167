/*
 * Stores one object per named file in the app's private storage using Java serialization, and can
 * also read, probe for and delete that file; each overload without a filename uses SAVE_FILE_NAME.
 * Every operation swallows its failures: saving only prints a stack trace, loading returns null
 * and probing returns false. The two decode helpers turn a two-character card string into the
 * integer rank and suit codes that GameTranslator also uses, so "QE" gives rank 17 and suit 3.
 */
package com.galrelio.library.cards.savegame;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveGameManager {

    /**
     * Default name used by every overload that takes no filename, so the parameterless save,
     * check, load and clear calls all act on the same single file.
     */
    public static String SAVE_FILE_NAME = "SAVED_GAME";

    public static void saveGame(Context context, Object game, String filename) {
        ObjectOutputStream out = null;
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(game);
            fos.getFD().sync();
        } catch (Exception e) {
            // Any failure here, including an object that is not serializable, is only printed; the
            // caller gets no signal that nothing was saved.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing the object stream flushes its buffered bytes and also closes the
                    // underlying file stream.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void saveGame(Context context, Object game) {
        saveGame(context, game, SAVE_FILE_NAME);
    }

    public static boolean hasSavedGame(Context context, String filename) {
        boolean returning = false;

        try {
            // Existence is tested by opening the file and closing it at once; a missing file
            // throws and yields false, but the contents are not read, so getSavedGame can still
            // return null when this returns true.
            context.getApplicationContext().openFileInput(filename).close();
            returning = true;
        } catch (Exception e) {
            returning = false;
        }
        return returning;
    }

    public static boolean hasSavedGame(Context context) {
        return hasSavedGame(context, SAVE_FILE_NAME);
    }

    public static Object getSavedGame(Context context, String filename) {
        Object returning = null;

        ObjectInputStream in = null;
        try {
            FileInputStream fis = context.getApplicationContext().openFileInput(filename);
            in = new ObjectInputStream(fis);
            // Returns whatever single object was written, which the caller must cast; a missing
            // file, corrupt data or an unknown class leaves the result null.
            returning = in.readObject();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return returning;
    }

    public static Object getSavedGame(Context context) {
        return getSavedGame(context, SAVE_FILE_NAME);
    }

    public static void clearSavedGame(Context context, String filename) {
        try {
            File dir = context.getApplicationContext().getFilesDir();
            File file = new File(dir, filename);
            // The boolean from delete is ignored, so clearing a file that does not exist does
            // nothing.
            file.delete();
        } catch (Exception e) {
        }
    }

    public static void clearSavedGame(Context context) {
        clearSavedGame(context, SAVE_FILE_NAME);
    }

    /**
     * Reads only the first character: '2' to '9' map to 7 to 14, then T, J, Q, K and A map to 15
     * to 19, and '0' maps to -1, the joker rank. An empty string or any other character returns 0,
     * and a null string throws. For example, "TC" gives 15.
     */
    public static int decodeRank(String cardValueString) {
        int value = 0;
        if (cardValueString.length() > 0) {
            switch (cardValueString.charAt(0)) {
                case '0':
                    value = -1;
                    break;
                case '2':
                    value = 7;
                    break;
                case '3':
                    value = 8;
                    break;
                case '4':
                    value = 9;
                    break;
                case '5':
                    value = 10;
                    break;
                case '6':
                    value = 11;
                    break;
                case '7':
                    value = 12;
                    break;
                case '8':
                    value = 13;
                    break;
                case '9':
                    value = 14;
                    break;
                case 'T':
                    value = 15;
                    break;
                case 'J':
                    value = 16;
                    break;
                case 'Q':
                    value = 17;
                    break;
                case 'K':
                    value = 18;
                    break;
                case 'A':
                    value = 19;
                    break;
            }
        }

        return value;
    }

    /**
     * The string needs at least two characters or charAt throws. 'P', 'O', 'E' and 'C' give 1 to
     * 4, and '1' and '2' give the joker suits 5 and 6, matching GameTranslator's codes; anything
     * else gives 0. For example, "01" decodes as rank -1 with suit 5.
     */
    public static int decodeSuit(int rank, String cardSuitString) {

        // The suit is the second character; the rank is not used
        int suit = 0;
        switch (cardSuitString.charAt(1)) {
            case '1':
                suit = 5;
                break;
            case '2':
                suit = 6;
                break;
            case 'C':
                // hearts
                suit = 4;
                break;
            case 'E':
                // spades
                suit = 3;
                break;
            case 'O':
                // diamonds
                suit = 2;
                break;
            case 'P':
                // clubs
                suit = 1;
                break;
        }

        return suit;
    }

}
