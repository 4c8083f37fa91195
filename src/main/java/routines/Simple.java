/*
 * Both entry points, the constructor and main, throw an Error at once, so the class can neither be
 * created nor run past its first statement.
 */
package routines;

import java.sql.SQLException;
import java.text.ParseException;

public class Simple {

	static int count = 0;

	/**
	 * Every new Simple() ends in java.lang.Error. Error is not an Exception, so catch (Exception
	 * e) blocks such as those in the other routines do not stop it.
	 */
	public Simple() {
		throw new Error("Unresolved compilation problems: \n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\tThe import twitter4j cannot be resolved\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\tTwitterStreamFactory cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n");
	}

	/**
	 * The body always throws an Error, so a launch of this class ends abnormally with the message
	 * text, and neither declared checked exception can occur.
	 */
	public static void main(String[] args) throws SQLException, ParseException {
		throw new Error("Unresolved compilation problems: \n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\tTwitterStreamFactory cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n\ttwitter4j cannot be resolved to a type\n");
	}
}
