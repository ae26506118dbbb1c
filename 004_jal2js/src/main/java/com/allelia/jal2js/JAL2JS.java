/*
 * Converts JAL source into JavaScript text by lexing and parsing it and rendering the result
 * through a StringTemplate group. The static templates field is shared state: it must hold a group
 * before the parser is given it, and it is filled either by setTemplateLib inside translate or
 * from the template file named on the command line in main. translate serves callers that hold
 * source in memory and returns the text with its warnings. main drives two file-based modes:
 * convert writes one output script, and check converts a whole directory and compares each result
 * with a same-named file using compareTwoFiles and the In reader.
 */
package com.allelia.jal2js;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RuleReturnScope;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

/** 
 * Main Application Level component to run the application . 
 */
public class JAL2JS {

	/**
	 * Main string template library
	 */
	public static StringTemplateGroup templates;
	

	/** 
	 * String template file that should be used to convert the ast to the 
	 * target language.
	 */
	private static final String defaultTemplateName = "template/JavaScript.stg";
	
	/**
	 * Printed whenever arguments are too few or the command is neither "convert" nor "check"; main
	 * does no further work after it.
	 */
	public static void printUsage() {
		System.out.println("You can use this script in two ways: \n" +
				"\tjal2js.jar check templatefile inputJALDir outputJSDir etalonJSDir\n" +
				"\tjal2js.jar convert templatefile inputJALScipt outputJSScript");
	}

	/**
	 * Keeps only subdirectories; listFiles gives null when the path is not a readable directory.
	 */
	public static File[] findDirectories(File directory) {
		return directory.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
	}
	
	/**
	 * Keeps only regular files, so subdirectories of the input directory are never translated in
	 * check mode.
	 */
	public static File[] findFiles(File directory) {
		return directory.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		});
	}
	
	/**
	 * Lines are compared in order, and files with a different number of lines give false.
	 */
	public static boolean compareTwoFiles (File fileA, File fileB)
	{
		// Each file is read whole; readAll gives null for an empty file, which is mapped to ""
		// below.
		In inA = new In (fileA);
		In inB = new In (fileB);
		String textA = inA.readAll();
		String textB = inB.readAll();
		inA.scanner.close();
		inB.scanner.close();
		// split drops trailing empty strings, so "a\nb\n" and "a\nb" both give ["a","b"] and
		// compare equal, while "\r" stays on each line, so CRLF and LF files differ.
		String [] arrayA = (textA == null ? "" : textA).split("\\n");
		String [] arrayB = (textB == null ? "" : textB).split("\\n");
		int pointA = 0;
		int pointB = 0;
		int sizeA = arrayA.length;
		int sizeB = arrayB.length;

		// Stops at the first differing line; the loop ends as soon as either array runs out.
		while (pointA < sizeA && pointB < sizeB) {
			if (!arrayA[pointA].equals(arrayB[pointB])) {
				return false;
			}
			pointA++;
			pointB++;
		}
		// Both indexes reach their ends only when the line counts match, e.g. sizes 3 and 2 leave
		// pointA at 2, so the result is false.
		return pointA == sizeA && pointB == sizeB;
	}
	
	private static void setTemplateLib() throws IOException {
		// Looks the template up on the system class path; if it is not found, the group is built
		// from the bare group name instead.
		InputStream inputTemplateLib = ClassLoader.getSystemResourceAsStream(defaultTemplateName);

		if (inputTemplateLib != null) {
			InputStreamReader readerTemplateLib = new InputStreamReader(inputTemplateLib);
			templates = new StringTemplateGroup(readerTemplateLib, AngleBracketTemplateLexer.class);
		} else {
			templates = new StringTemplateGroup("JavaScript.stg", AngleBracketTemplateLexer.class);
		}
	}
	
	
	/**
	 * Every call reloads the template group into the shared static field before parsing, replacing
	 * any group that main loaded.
	 */
	public static JSTranslatedResult translate(String code) throws IOException, RecognitionException {
		setTemplateLib();
		
        // The stream upper-cases lookahead characters and joins lines continued with a trailing
        // '&' before lexing.
        JAL2JSLexer lex = new JAL2JSLexer(new ANTLRNoCaseStringStream (code));
        CommonTokenStream tokens = new CommonTokenStream(lex);

        
        JAL2JSParser g = new JAL2JSParser(tokens);
        g.setTemplateLib(templates);
		
		// The returned scope's template text is the JavaScript output; the cast to program_return
		// is needed to read its warnings list.
		RuleReturnScope r = g.program();
		
		return new JSTranslatedResult(r.getTemplate().toString(), ((JAL2JSParser.program_return) r).warnings);
	}

	/**
	 * There are two modes: 
	 *  1.) convert [template] [jal-source] [js-output] - convert the given JAL script to JS
	 *  2.) check [template] [jal-dir] [js-output-dir] [etalon-dir] - convert every file of
	 *      the JAL directory and compare each result with the etalon file named
	 *      [file name].output.js
	 * @param argsOrig command line arguments
	 */
 	public static void main(String[] argsOrig) throws Exception {	
		// Any exception from either mode is caught here and printed, so it does not leave main
		// despite the throws clause.
		try {	
			String [] args = argsOrig;
			
			// i walks the arguments in order: command, template file, then the paths of the chosen
			// mode.
			int i = 0;
			if (args.length == 0) {
				printUsage();
				return;
			}
			String command = args[i++];
			// Both modes need the template file, so a single argument only prints usage; the file
			// is read with the platform default charset.
			if (args.length > 1) { // template file
				String templateScriptFile = args[i++];

            	FileReader templateReader = new FileReader(templateScriptFile);
            	templates = new StringTemplateGroup(templateReader, AngleBracketTemplateLexer.class);
            	templateReader.close();
				
				// convert needs at least four arguments (command, template, input, output); any
				// extra arguments are ignored.
				if (command.equals("convert")) { // convert script to another script
					if (args.length > 2) {
					    String jalScriptFile = args[i++];
						if (args.length > 3) {
						    String jsScriptFile = args[i++];

							JAL2JSLexer lex = new JAL2JSLexer(new ANTLRNoCaseFileStream(jalScriptFile));
				            CommonTokenStream tokens = new CommonTokenStream(lex);

				            
				            JAL2JSParser g = new JAL2JSParser(tokens);
				            g.setTemplateLib(templates);
				            
							RuleReturnScope r = g.program();
							

				            // The rendered text is both echoed to standard output and written to
				            // the output file.
				            System.out.println(r.getTemplate().toString());
				            
				            FileWriter fstream = new FileWriter(jsScriptFile);
				            BufferedWriter out = new BufferedWriter(fstream);
				            out.write(r.getTemplate().toString());
				            out.close();
				            // The raw list is read as List<String> in the loop below; warnings are
				            // printed only when the list is non-null and non-empty.
				            List warnings = ((JAL2JSParser.program_return) r).warnings;
				            
				            if (warnings != null && warnings.size() > 0) {
					            System.out.println("Warnings!");
					            System.out.println("----------------------");
					            for (String warning : (List<String>) warnings) {
						            System.out.println(warning);
					            }
					            System.out.println("----------------------");
				            }
							
						} else {
							printUsage();
						}
				        
					} else {
						printUsage();
					}
					
				} else if (command.equals("check")) {
					// check needs at least five arguments: command, template, input directory,
					// output directory and etalon directory.
					if (args.length > 2) {
						String jalScriptsDir = args[i++];
						if (args.length > 3) {
						    String jsScriptsDir = args[i++];
							if (args.length > 4) {
							    String anotherJsScriptsDir = args[i++];

								// The output name appends ".output.js" to the whole input name,
								// e.g. "a.jal" becomes "a.jal.output.js" in the output directory,
								// and the same name is looked up in the etalon directory.
								for (File jalFile : findFiles(new File(jalScriptsDir))) {
									JAL2JSLexer lex = new JAL2JSLexer(new ANTLRNoCaseFileStream(jalFile.getAbsolutePath()));
						            CommonTokenStream tokens = new CommonTokenStream(lex);

						            
						            JAL2JSParser g = new JAL2JSParser(tokens);
						            g.setTemplateLib(templates);
									
									RuleReturnScope r = g.program();
									
									String jsFileName = jsScriptsDir + "/" + jalFile.getName() + ".output.js";
									
						            FileWriter fstream = new FileWriter(jsFileName);
						            BufferedWriter out = new BufferedWriter(fstream);
						            out.write(r.getTemplate().toString());
						            out.close();
									
						            File file = new File(jsFileName);

									String anotherJsFileName  = anotherJsScriptsDir + "/" + jalFile.getName() + ".output.js";
									File anotherJsFile = new File(anotherJsFileName);
									// A missing etalon file is reported and the loop moves on to
									// the next input file.
									if (!anotherJsFile.exists()) {
										System.out.println("Missing etalon file for test: " + jalFile.getName());
									} else {
							            file.compareTo(anotherJsFile);
							            String result = "ok";
										// The line-by-line comparison decides between "ok" and
										// "error" for this file.
										if (!compareTwoFiles(file, anotherJsFile)) {
											result = "error";
										}
							            System.out.println("Test " + jalFile.getName() + ":" + result);
									}
								}
							} else {
								printUsage();
							}
						} else {
							printUsage();
						}
				        
					} else {
						printUsage();
					}
					
				} else {
					printUsage();
				}
			} else {
				printUsage();
			}
		} catch (Exception e) {
			System.out.println("JAL2JS error: " + e.getMessage());
			e.printStackTrace();
		}
	    
	}	

	
	
	/**
	 * Holds the rendered JavaScript text and the parser's warnings as returned by translate.
	 */
	public static class JSTranslatedResult {
		private String code;
		private List<String> warnings;
		
		
		public JSTranslatedResult(String code, List<String> warnings) {
			super();
			this.code = code;
			this.warnings = warnings;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public List<String> getWarnings() {
			return warnings;
		}
		public void setWarnings(List<String> warnings) {
			this.warnings = warnings;
		}
	}
	
	
    /**
     * Reads a file as UTF-8 through a Scanner with a US locale; if opening fails, it prints a
     * message and leaves scanner unset.
     */
    public static class In {
    	private Scanner scanner;
    	private String charsetName = "UTF-8";
    	private Locale usLocale = new Locale ("en", "US");

    	public In (File file)
    	{
    		try {
    			 scanner = new Scanner (file, charsetName);
                 scanner.useLocale (usLocale);
    		}
    		catch (IOException ioe) {
                System.err.println ("Could not open " + file);
    		}
    	}
    	
    	/**
    	 * Returns null when the file has no line; otherwise the "\A" delimiter, matching only at
    	 * input start, makes next() return the rest of the input as one token.
    	 */
    	public String readAll () {
    		if (!scanner.hasNextLine()) return null;
    		return scanner.useDelimiter ("\\A").next();
    	}
    }

	
}
