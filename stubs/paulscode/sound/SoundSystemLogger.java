// Stand-in for paulscode's SoundSystemLogger: prints the sound library's messages and errors to the console.
package paulscode.sound;

public class SoundSystemLogger {
    public void errorMessage(String classContext, String message, int indent) {
        System.err.println(pad(indent) + "Error in class '" + classContext + "'");
        System.err.println(pad(indent) + "    " + message);
    }

    private static String pad(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }
}
