/*
 * Tests each converter end to end. Every test writes its input through the helpers, calls the
 * program's main or one of its static methods, and reads the result back. Each helper that writes
 * a file first clears the path with fresh, so a stale output from an earlier run cannot pass an
 * assertion. Avro outputs are compared cell by cell or as comma-joined rows, and text outputs line
 * by line. Schemas come from src/main/avro, and some are copied to the fixed names a program opens
 * itself.
 */
package routines;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.junit.Test;

/**
 * Runs each program the way a user starts it, from surefire's working directory under target/,
 * where the fixed Windows paths become relative files and folders.
 */
public class RoutinesTest {

	/**
	 * On a Unix-like system the forward slashes make this a chain of folders under the working
	 * directory, so fresh must create them before anything is written there.
	 */
	private static final String USECASE3 = "C:/Users/Public/Documents/USECASE3/";

	// ---- the opencsv converters: header line skipped, a quoted cell holding '|' stays one cell

	@Test
	public void csvAvroProductSerializerConvertsTheFilesItIsGiven() throws Exception {
		// Each row has 19 pipe-separated cells, and assertPipeRows reads 19 fields back from each
		// record.
		write("tweets.csv", pipeRows(19));
		// Arguments are evaluated before main runs, so the output path is already cleared when the
		// program opens it.
		CSVAvroProductSerializer.main(new String[] { schema("tweets_by_location2"), "tweets.csv", fresh("tweets.avro") });
		assertPipeRows("tweets.avro", 19);
	}

	@Test
	public void csvToAvroCodeConvertsItsFixedFiles() throws Exception {
		// On a Unix-like system the backslashes are ordinary name characters, so this whole string
		// is one file name in the working directory and no folders are involved.
		String base = "C:\\Users\\Administrator\\Desktop\\USE_CASE_5_FILES\\tweets_by_location2";
		copySchema("tweets_by_location2", base + ".avsc");
		write(base + ".csv", pipeRows(19));
		// The output is cleared here so that only this run's output can satisfy the assertion.
		fresh(base + ".avro");
		CSV_TO_AVRO_CODE.main(new String[0]);
		assertPipeRows(base + ".avro", 19);
	}

	@Test
	public void patienceConvertsItsOwnFixedFiles() throws Exception {
		String base = "C:\\Users\\Administrator\\Desktop\\new instance\\";
		copySchema("tweets_by_location2", base + "csv_twitter_schema.avsc");
		write(base + "mysqldb_data.csv", pipeRows(19));
		fresh(base + "mysqldb_data100.avro");
		patience.main(new String[0]);
		assertPipeRows(base + "mysqldb_data100.avro", 19);
	}

	@Test
	public void hotelLocationCsvToAvroConvertsTheFilesItIsGiven() throws Exception {
		write("locations.csv", pipeRows(6));
		HOTEL_LOCATION_CSV_TO_AVRO.main(new String[] { schema("hotel_location_data"), "locations.csv", fresh("locations.avro") });
		assertPipeRows("locations.avro", 6);
	}

	@Test
	public void hotelLocationDataConvertsItsFixedFiles() throws Exception {
		String base = "C:\\Users\\Administrator\\Desktop\\USE_CASE_1_FILES\\hotel_location_data";
		copySchema("hotel_location_data", base + ".avsc");
		write(base + ".csv", pipeRows(6));
		fresh(base + ".avro");
		HOTEL_LOCATION_DATA.main(new String[0]);
		assertPipeRows(base + ".avro", 6);
	}

	@Test
	public void hotelOffersCsvAvroConvertsTheFilesItIsGiven() throws Exception {
		write("offers.csv", pipeRows(6));
		HOTEL_OFFERS_CSV_AVRO.main(new String[] { schema("hotel_offers"), "offers.csv", fresh("offers.avro") });
		assertPipeRows("offers.avro", 6);
	}

	// ---- the header-led converters: schema built from the first line, every field a string

	@Test
	public void avroConverterConvertsHotelOffersAndSavesItsSchema() throws Exception {
		// The input has no extension, and the assertions below expect the program to append
		// ".avro" and ".json" to it.
		String in = USECASE3 + "HotelOffers";
		write(in, Arrays.asList("ID,Offer_Type", "1,Spa", "2,Golf"));
		fresh(in + ".avro");
		AvroConverter.main(new String[0]);
		assertRecords(in + ".avro", "1,Spa", "2,Golf");
		assertSchemaFile(in + ".json", "Offers", "ID", "Offer_Type");
	}

	@Test
	public void uC3HotelBarsConvertsBarsAndSavesItsSchema() throws Exception {
		write(USECASE3 + "bar_and_restaurant2.csv", Arrays.asList("Bar_id|Name", "1|Blue", "2|Red"));
		fresh(USECASE3 + "bar_and_restaurant2.avro");
		uC3_HOTEL_BARS.main(new String[0]);
		assertRecords(USECASE3 + "bar_and_restaurant2.avro", "1,Blue", "2,Red");
		assertSchemaFile(USECASE3 + "bar_and_restaurant2.json", "BARS", "Bar_id", "Name");
	}

	@Test
	public void nullCellsKeepTheDefaultExtraCellsAreDroppedAndQuotesRemoved() throws Exception {
		// The quoted header yields fields a and b. In "NULL,\"Q\",extra", NULL must leave the
		// empty default, the quotes around Q must go, and the third cell must be dropped; the
		// lowercase "null" is expected to give the empty default too.
		write("rules.csv", Arrays.asList("\"a\",\"b\"", "NULL,\"Q\",extra", "x,null"));
		fresh("rules.csv.avro");
		AvroConverter.readFile("rules.csv", "R");
		assertRecords("rules.csv.avro", ",Q", "x,");

		write(USECASE3 + "rules.psv", Arrays.asList("a|b", "NULL|\"Q\"|extra", "x|null"));
		// The program's output name is fixed whatever input it reads, so that path is the one
		// cleared and checked.
		fresh(USECASE3 + "bar_and_restaurant2.avro");
		uC3_HOTEL_BARS.readFile(USECASE3 + "rules.psv", "R");
		assertRecords(USECASE3 + "bar_and_restaurant2.avro", ",Q", "x,");
	}

	// ---- Avro back to text

	@Test
	public void avroConverterDumpsKeyedRecordsAsText() throws Exception {
		// Offer is nested as the element type of Pair's array field; the dump is expected to name
		// its columns "Offer.a" and "Offer.b".
		Schema offer = Schema.createRecord("Offer", null, null, false);
		offer.setFields(Arrays.asList(new Schema.Field("a", Schema.create(Schema.Type.STRING), null, null),
				new Schema.Field("b", Schema.create(Schema.Type.INT), null, null)));
		Schema pair = Schema.createRecord("Pair", null, null, false);
		pair.setFields(Arrays.asList(new Schema.Field("key", Schema.create(Schema.Type.STRING), null, null),
				new Schema.Field("value", Schema.createArray(offer), null, null)));
		List<GenericRecord> records = new ArrayList<GenericRecord>();
		for (int i = 1; i <= 3; i++) {
			GenericData.Record value = new GenericData.Record(offer);
			value.put("a", "v" + i);
			value.put("b", i);
			GenericData.Record record = new GenericData.Record(pair);
			record.put("key", "k" + i);
			// The array takes its schema from the field, so it matches the declared array-of-Offer
			// type when written.
			record.put("value", new GenericData.Array<GenericRecord>(pair.getField("value").schema(), Collections.<GenericRecord>singletonList(value)));
			records.add(record);
		}
		writeAvro("pairs.avro", pair, records);
		fresh(USECASE3 + "1.txt");
		AvroConverter.readAvroFile("pairs.avro");
		// Record k1 holds one Offer {a=v1, b=1}, so its expected line is the key followed by that
		// Offer's fields: "k1,v1,1".
		assertEquals(Arrays.asList("magicnumber,Offer.a,Offer.b", "k1,v1,1", "k2,v2,2", "k3,v3,3"), read(USECASE3 + "1.txt"));
	}

	@Test
	public void uc2WritesEveryGuestProfileAsOneLine() throws Exception {
		Schema guest = Schema.createRecord("Guest", null, null, false);
		guest.setFields(Arrays.asList(new Schema.Field("name", Schema.create(Schema.Type.STRING), null, null),
				new Schema.Field("city", Schema.create(Schema.Type.STRING), null, null)));
		List<GenericRecord> records = new ArrayList<GenericRecord>();
		for (String[] cells : new String[][] { { "Ann", "Oslo" }, { "Bo", "Rome" } }) {
			GenericData.Record record = new GenericData.Record(guest);
			record.put("name", cells[0]);
			record.put("city", cells[1]);
			records.add(record);
		}
		writeAvro("C:/Users/Public/Documents/USECASE2/Talend_input/Hotel_guest_profiles.avro", guest, records);
		String out = fresh("C:/Users/Public/Documents/USECASE2/Talend_output/Hotel_guest_profiles.csv");
		UC2_avro_HotelGuestTwitterProfiles.main(new String[0]);
		// Each expected line starts with ';', an empty first cell ahead of the record's two
		// fields.
		assertEquals(Arrays.asList(";Ann;Oslo", ";Bo;Rome"), read(out));
	}

	// ---- helpers

	/** A header, then two rows of cells "rRcC"; the first row's cell 1 is quoted and holds a '|'. */
	private static List<String> pipeRows(int columns) {
		// Row 0 is the header and rows 1 and 2 are data. With 3 columns, row 1 is
		// r1c0|"r1|c1"|r1c2.
		List<String> lines = new ArrayList<String>();
		for (int row = 0; row <= 2; row++) {
			StringBuilder line = new StringBuilder();
			for (int col = 0; col < columns; col++) {
				line.append(col == 0 ? "" : "|").append(row == 1 && col == 1 ? "\"r1|c1\"" : "r" + row + "c" + col);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	private static void assertPipeRows(String avro, int columns) throws IOException {
		List<GenericRecord> records = readAvro(avro);
		assertEquals(2, records.size());
		for (int row = 1; row <= 2; row++) {
			for (int col = 0; col < columns; col++) {
				// The quoted cell must come back as one value, "r1|c1", without quotes. Every
				// other cell is plain, such as "r2c0".
				assertEquals("r" + row + (row == 1 && col == 1 ? "|" : "") + "c" + col, records.get(row - 1).get(col).toString());
			}
		}
	}

	/** Each expected row is the record's fields joined by commas. */
	private static void assertRecords(String avro, String... rows) throws IOException {
		List<String> actual = new ArrayList<String>();
		for (GenericRecord record : readAvro(avro)) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < record.getSchema().getFields().size(); i++) {
				// StringBuilder prints a null field as "null", so an expected ",Q" requires an
				// empty string to be stored in the first field.
				row.append(i == 0 ? "" : ",").append(record.get(i));
			}
			actual.add(row.toString());
		}
		assertEquals(Arrays.asList(rows), actual);
	}

	private static void assertSchemaFile(String json, String name, String... fields) throws IOException {
		Schema schema = new Schema.Parser().parse(new File(json));
		assertEquals(name, schema.getName());
		assertEquals(fields.length, schema.getFields().size());
		for (int i = 0; i < fields.length; i++) {
			assertEquals(fields[i], schema.getFields().get(i).name());
			// The default comes back as a JSON text node whose toString keeps the quotes, so
			// "\"\"" means an empty-string default.
			assertEquals("\"\"", schema.getFields().get(i).defaultValue().toString());
		}
	}

	private static List<GenericRecord> readAvro(String avro) throws IOException {
		// No reader schema is given, so records are decoded with the schema stored in the file
		// itself.
		DataFileReader<GenericRecord> reader = new DataFileReader<GenericRecord>(new File(avro), new GenericDatumReader<GenericRecord>());
		List<GenericRecord> records = new ArrayList<GenericRecord>();
		while (reader.hasNext()) {
			records.add(reader.next());
		}
		reader.close();
		return records;
	}

	private static void writeAvro(String avro, Schema schema, List<GenericRecord> records) throws IOException {
		DataFileWriter<GenericRecord> writer = new DataFileWriter<GenericRecord>(new GenericDatumWriter<GenericRecord>(schema));
		writer.create(schema, new File(fresh(avro)));
		for (GenericRecord record : records) {
			writer.append(record);
		}
		writer.close();
	}

	private static String schema(String name) {
		// When the basedir property is absent, the path is resolved two folders above the working
		// directory.
		return Paths.get(System.getProperty("basedir", "../.."), "src/main/avro", name + ".avsc").toString();
	}

	private static void copySchema(String name, String target) throws IOException {
		// REPLACE_EXISTING lets a rerun overwrite the earlier copy instead of failing because the
		// target exists.
		Files.copy(Paths.get(schema(name)), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void write(String file, List<String> lines) throws IOException {
		// Files.write writes UTF-8 and ends every line, the last one included, with the platform
		// line separator.
		Files.write(Paths.get(fresh(file)), lines);
	}

	private static List<String> read(String file) throws IOException {
		return Files.readAllLines(Paths.get(file));
	}

	/** Removes what an earlier run left at this path and makes its folder. */
	private static String fresh(String file) throws IOException {
		// toAbsolutePath gives a bare file name the working directory as parent; otherwise
		// getParent would return null. The caller's original string is returned so it can be
		// passed straight on.
		Path path = Paths.get(file).toAbsolutePath();
		Files.deleteIfExists(path);
		Files.createDirectories(path.getParent());
		return file;
	}
}
