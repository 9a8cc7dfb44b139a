// Rewrites old support-library references (android.support.*) in jars to their androidx names,
// with the Jetifier's own default mapping. Arguments: pairs of input jar and output jar.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
  public static void main(String[] args) {
    Set<FileMapping> files = new HashSet<>();
    // Arguments are read two at a time as input and output jar. An odd last argument has no output
    // jar and is skipped.
    for (int i = 0; i + 1 < args.length; i += 2) {
      files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
    }
    Processor processor = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, true, null);
    processor.transform2(files, true, false);
  }
}
