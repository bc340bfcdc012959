/*
 * Starts IconMaker, unless the first argument is -m, which passes the remaining arguments to
 * IconMorpher instead.
 */
import java.util.Arrays;

public class JarLoader {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        if(args.length == 0)
            IconMaker.main(args);
        else if(args[0].equals("-m"))
            IconMorpher.main(Arrays.copyOfRange(args, 1, args.length));
        else
            IconMaker.main(args);
    }
}
