/*
 * Converts a comma-separated text file whose first line names the columns into an Avro data file,
 * and converts Avro files of key/value-array records back into numbered comma-separated text
 * files. main runs only the text-to-Avro direction, through readFile. readFile gets its schema
 * from createSchemaFromHeader, which makes every column a string field, and stores that schema as
 * pretty JSON next to the input before any rows are written. In readAvroFile, getStrForSchema and
 * getStrForRec walk the same record schema in field order, so each header column lines up with its
 * data column.
 */
package routines;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.codehaus.jackson.node.TextNode;

public class AvroConverter {


	public static void main(String[] args) {
		System.out.println("Welcome to Avro converter!");	
		
		try {
			
			readFile("C:/Users/Public/Documents/USECASE3/HotelOffers", "Offers");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each record must have a "key" field and a "value" field holding an array with at least one
	 * record; only the first element of each array is written. A null key makes toString throw
	 * here and in the inner loop.
	 */
	public static void readAvroFile(String strFile) throws IOException{

		File file = new File(strFile);
	
		DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
		DataFileReader<GenericRecord> dataFileReader = new DataFileReader<GenericRecord>(file, reader);
		try {
		Schema s = dataFileReader.getSchema();
		System.out.println(s.toString(true));
		// The first record supplies the header's column names; its "value" field must hold an
		// array of records.
		GenericData.Record r = (GenericData.Record) dataFileReader.next();
		String recKey =  r.get("key").toString(); 
		System.out.println(recKey);
		GenericData.Array<GenericRecord> recValue  = (GenericData.Array<GenericRecord>) r.get("value");
		GenericData.Record r1 = (GenericData.Record) recValue.get(0);
		System.out.println(r1);
		// The header is a fixed first column followed by one "schemaName.fieldName" column per
		// field, e.g. a schema R with fields a and b gives "magicnumber,R.a,R.b".
		String header = "magicnumber";

		header = header + getStrForSchema(r1);
		// Back to the first block, so the first record is written too.
		dataFileReader.sync(0);
		// c counts rows written to the current output file plus one; j is the number in the
		// current output file's name.
		int c=1;
		int  j = 1;
		// Records are written as text files, starting a new numbered file after each batch
		while (dataFileReader.hasNext()) {

			// Output files are 1.txt, 2.txt, and so on; FileWriter without append truncates any
			// existing file of that name.
			File res_file = new File("C:/Users/Public/Documents/USECASE3/" + (j) + ".txt");
			if (!res_file.exists()) {
				res_file.createNewFile();
			}

			FileWriter fw = new FileWriter(res_file.getAbsoluteFile());
			final BufferedWriter bw = new BufferedWriter(fw);
			try {
			bw.write(header + "\n");
			bw.flush();
			while (dataFileReader.hasNext()) {


				r = (GenericData.Record) dataFileReader.next();
				recKey =  r.get("key").toString(); 
				recValue  = (GenericData.Array<GenericRecord>) r.get("value");
				r1 = (GenericData.Record) recValue.get(0);

				String rec = recKey + getStrForRec(r1);

				bw.write(rec + "\n");
				c++;
				bw.flush();

				// c starts at 1 and reaches 500000000 after 499,999,999 rows, so each file holds
				// at most that many; if records remain, the outer loop opens the next numbered
				// file.
				if(c==500000000) {
					break;
				}

			}
			j = j + 1;
			c=1;
			} finally {
			bw.close();
			}

		}
		} finally {
			dataFileReader.close();
		}
	}

	/**
	 * Each field is appended by position with a leading comma, so the result starts with a comma
	 * to follow the key; for fields x=1 and y=null it gives ",1,null".
	 */
	private static String getStrForRec(GenericData.Record r){

		String rt = "";

		for(int i =0;i<r.getSchema().getFields().size();i++){

			rt = rt + "," + r.get(i);
		}


		return rt;
	}


	/**
	 * The result starts with a comma so it can be appended directly after the fixed first header
	 * column.
	 */
	private static String getStrForSchema(GenericData.Record r){

		String rt = "";
		Schema s = r.getSchema();

		for(int i =0;i<s.getFields().size();i++){
			rt = rt + "," + s.getName() + "."+ s.getFields().get(i).name();
		}


		return rt;
	}


	/**
	 * Errors are only printed, so readFile still goes on to write the Avro file when the schema
	 * file cannot be written.
	 */
	public static void writeSchema(Schema s, String file){
		try{
			// Create file
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(s.toString(true));
			//Close the output stream
			out.close();
		}catch (Exception e){//Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
	}

	/**
	 * The first line must be the header. Data goes to infile + ".avro" and the schema to infile +
	 * ".json". The reader and writer are closed in finally even when a row fails.
	 */
	public static void readFile(String infile, String datatype) throws IOException {

		DataFileWriter<GenericRecord> dataFileWriter = null;
		int count = 0;

			BufferedReader br = new BufferedReader(new FileReader(infile));
			try {
// reading
			String line = br.readLine();
			System.out.println(line);
			Schema s = createSchemaFromHeader(line, datatype);
			System.out.println(s.toString(true));

			writeSchema(s, infile + ".json");

			List<Schema.Field> fields = s.getFields();
			// build() gives a new record each time, filled with the field defaults (the empty
			// string from createSchemaFromHeader). Columns that are skipped or missing from a
			// short line therefore stay "".
			GenericRecordBuilder builder = new GenericRecordBuilder(s);
			File file = new File(infile + ".avro");
			DatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(s);
			dataFileWriter = new DataFileWriter<GenericRecord>(writer);
			dataFileWriter.create(s, file);


				while ((line = br.readLine()) != null) {

					GenericRecord r = builder.build();
					System.out.println(line);
					// A plain split ignores quoting, so a comma inside a quoted value also splits
					// it.
					String[] values = line.split(",");
					for (String value : values) {
						System.out.println(value);
					}
					// Values beyond the header's fields (e.g. from a trailing comma) are ignored
					int loop = values.length;
					if(loop>fields.size()){
						loop = fields.size();
					}
					for(int i=0; i < loop; i++ ){ 
						// A literal NULL, in any letter case, leaves the field at its "" default;
						// other values have all double quotes removed.
						if (values[i].equalsIgnoreCase("NULL")==false){
							String f = fields.get(i).name();
							r.put(f, values[i].replace("\"",""));
						}

					};
					dataFileWriter.append(r);
					System.out.println(r);
					count++;

				}}finally {
					// The number of rows appended so far is printed even when reading or writing
					// fails. dataFileWriter is still null if the failure came before it was
					// created.
					System.out.println(count);
					br.close();
					if (dataFileWriter != null)
						dataFileWriter.close();
				}






	}

	/**
	 * Double quotes are stripped from the header, and each column becomes a STRING field with doc
	 * "doc" and default "". The record is named by datatype.
	 */
	public static Schema createSchemaFromHeader(String header, String datatype){

		String[] fields = header.replace("\"", "").split(",");
		Schema s =  Schema.createRecord(datatype," HotelOffers","DragonFlyDF", false);
		List<Schema.Field> lstFields = new LinkedList<Schema.Field>();
		for(String f : fields){
			lstFields.add(new Schema.Field(f.replace("\"", ""), Schema.create(Schema.Type.STRING),"doc", new TextNode("")));

		}

		s.setFields(lstFields);
		System.out.println(s.toString(true));
		return s;

	}
}
