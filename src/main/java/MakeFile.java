/**
 * MakeFile
 * Make a makefile
 */
public class MakeFile {
    /**
     * Prints a makefile: an all target naming a .class file for each .java argument, then one rule
     * per file. Foo.java gives Foo.class: Foo.java makefile, followed by a tab-indented javac
     * Foo.java. Other arguments are ignored.
     */
    public static void main(String[] args) {
	System.out.print("all: ");
	for (int i = 0; i < args.length; i++) {
	    if (args[i].endsWith(".java")) {
		String nj = args[i].substring(0,args[i].length()-".java".length())+
		    ".class";
		System.out.print(" "+nj);
	    }
	}
	System.out.println("\n");
	for (int i = 0; i < args.length; i++) {
	    if (args[i].endsWith(".java")) {
		String nj = args[i].substring(0,args[i].length()-".java".length())+
		    ".class";
		System.out.println(nj+": "+args[i]+" makefile");
		System.out.println("\t javac "+args[i]+"\n");
	    }
	}

    }
}
