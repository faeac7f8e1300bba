import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * Synthesiser and MakeFile, run as their commands run them; Synthesiser reads vz10m.xml from the
 * project's root, where Maven runs the tests.
 */
public class ProgramsTest {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut = System.out;

    {
	// JUnit makes a new instance for each test, so this runs before every test; oldOut was read
	// first, before the redirect.
	System.setOut(new PrintStream(out,true));
    }

    @After
    public void restore() {
	System.setOut(oldOut);
    }

    @Test
    public void synthesiserCountsTheElementsOfVz10m() throws Exception {
	Synthesiser.main(new String[0]);
	assertEquals("I have a synthesiser\n1 labels\n3 parameters\n1 graphics\n",out.toString());
    }

    @Test
    public void makeFileHasATargetForEachJavaName() {
	// notes.txt is not a .java name, so it gets no target.
	MakeFile.main(new String[] {"A.java","notes.txt","B.java"});
	assertEquals("all:  A.class B.class\n\n"+
		     "A.class: A.java makefile\n\t javac A.java\n\n"+
		     "B.class: B.java makefile\n\t javac B.java\n\n",out.toString());
    }
}
