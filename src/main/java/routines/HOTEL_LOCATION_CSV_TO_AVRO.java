/*
 * Converts a pipe-delimited hotel location file into an Avro data file. The schema file, input
 * file and output file are taken from the first three program arguments. init loads and parses the
 * schema, and readFromCSV then maps six columns per row onto named fields. main stores the paths
 * in the static fields before creating the instance, since both steps read them.
 */
package routines;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;

public class HOTEL_LOCATION_CSV_TO_AVRO {

	/**
	 * These are set by main from args[0] to args[2]. Until then they are empty, and opening an
	 * empty path fails.
	 */
	public static String PRODUCT_AVRO_SCHEMA2 = "";
	public static String INPUT_FILE2 = "";
	public static String OUTPUT_FILE2 = "";
	private Schema finalSchema;

	private GenericData.Record record;

	public void init() throws Exception {
		System.out.println("init");
		prepareSchema();
		System.out.println("prepareSchema");
	}

	/**
	 * Errors are printed and passed on, so init fails and readFromCSV does not run without a
	 * schema.
	 */
	private void prepareSchema() throws IOException {
		System.out.println("prepareSchemaMethod");
		try {
			String inputSchema = readFile(PRODUCT_AVRO_SCHEMA2);

			System.out.println("inputSchema" + inputSchema);
			finalSchema = new Schema.Parser().parse(inputSchema);
			System.out.println(finalSchema.toString(true));
		} catch (Exception e) {

			System.err.println("Exception thrown in prepareSchema " + e);
			throw e;
		}
	}

	/**
	 * The file is read line by line and rejoined with "\n", so the returned text is the schema
	 * JSON unchanged apart from line endings.
	 */
	private String readFile(String fileName) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {

				sb.append(line);
				sb.append("\n");

				line = br.readLine();

			}
			return sb.toString();
		} finally {
			br.close();
		}
	}

	public void readFromCSV() throws Exception {
		// The header line is skipped; '|' separates fields and '"' quotes them.
		CSVReader csvReader = new CSVReader(new FileReader(INPUT_FILE2), '|',
				'"', 1);

		DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<GenericRecord>(
				finalSchema);
		DataFileWriter<GenericRecord> dataFileWriter = new DataFileWriter<GenericRecord>(
				datumWriter);
		try {
		dataFileWriter.create(finalSchema, new File(OUTPUT_FILE2));

		String[] rows = null;

		while ((rows = csvReader.readNext()) != null) {

			// Only the first six columns are used, and extra columns are ignored. A row with fewer
			// than six throws and ends the conversion.
			record = new GenericData.Record(finalSchema);
			record.put("use_case_3_sk1", rows[0]);
			record.put("hotel_id", rows[1]);
			record.put("city", rows[2]);
			record.put("address", rows[3]);
			record.put("latitude", rows[4]);
			record.put("longitude", rows[5]);

			dataFileWriter.append(record);
		}
		} finally {
		// The finally block ensures the Avro container is closed and flushed even when a row
		// fails.
		dataFileWriter.close();
		csvReader.close();
		}

	}

	/**
	 * Missing arguments raise ArrayIndexOutOfBoundsException, which is caught below and printed
	 * like other errors.
	 */
	public static void main(String[] args) {

		try {
			HOTEL_LOCATION_CSV_TO_AVRO.PRODUCT_AVRO_SCHEMA2 = args[0];

			HOTEL_LOCATION_CSV_TO_AVRO.INPUT_FILE2 = args[1];

			HOTEL_LOCATION_CSV_TO_AVRO.OUTPUT_FILE2 = args[2];
			///// TO GET THE TIME
			long start = System.currentTimeMillis();
			HOTEL_LOCATION_CSV_TO_AVRO serializer = new HOTEL_LOCATION_CSV_TO_AVRO();
			serializer.init();
			System.out.println("Processing .....");
			serializer.readFromCSV();
			System.out.println("serializer: " + serializer);
			long end = System.currentTimeMillis();
			System.out.println("Done Processing in " + (end - start) + " ms");
		} catch (Exception e) {
			System.out.println("Exception in main is " + e.getMessage());
			e.printStackTrace();

		}
	}
}
