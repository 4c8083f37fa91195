/*
 * Converts a pipe-separated text file, whose first line names the columns, into an Avro data file
 * in which every column is a string field. main runs readFile on a fixed input path. readFile
 * builds the schema with createSchemaFromHeader, saves it as JSON through writeSchema, and appends
 * one record per remaining line. readAvroFile and its two helpers go the other way, turning an
 * Avro file of key/value records into numbered comma-separated text files.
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

public class uC3_HOTEL_BARS {
	
	public static void main(String[] args) {
		System.out.println("Welcome to Avro converter!");
		String infile = "C:/Users/Public/Documents/USECASE3/bar_and_restaurant2.csv";
		try {
			// "BARS" becomes the name of the generated record schema.
			readFile(infile,"BARS");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects records that have a "key" and an array "value", and only the first element of that
	 * array is used. The first record supplies the header, and each record becomes one line of
	 * the form key,fields.
	 */
	private static void readAvroFile(String strFile) throws IOException {
		File file = new File(strFile);
		DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
		DataFileReader<GenericRecord> dataFileReader = new DataFileReader<GenericRecord>(file, reader);
		try {
		Schema s = dataFileReader.getSchema();
		System.out.println(s.toString(true));
		// An empty Avro file makes this first next() throw NoSuchElementException.
		GenericData.Record r = (GenericData.Record) dataFileReader.next();
		
		String recKey = r.get("key").toString();
		System.out.println(recKey);
		// The cast assumes "value" is an array whose elements are records.
		GenericData.Array<GenericRecord> recValue  = (GenericData.Array<GenericRecord>)(r.get("value"));
		r = (GenericData.Record) recValue.get(0);
		System.out.println(r);
		// For an element record R with fields a and b, the header is "magicnumber,R.a,R.b".
		String header = "magicnumber"+getStrForSchema(r);
		// Back to the first block, so the first record is written too.
		dataFileReader.sync(0);
		// i numbers the output files from 1, and c counts lines in the current file.
		int i=1, c=1; 
		while (dataFileReader.hasNext()) {
			File res_file = new File("C:/Users/Public/Documents/USECASE3/"+i+".txt");
			if (!res_file.exists())
				res_file.createNewFile();
			// FileWriter truncates an existing file with the same number.
			FileWriter fw = new FileWriter(res_file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			try {
			bw.write(header+"\n");
			bw.flush();
			// The loop ends at end of data or when c reaches 500000000. Because c starts at 1, a
			// file takes 499,999,999 data lines before the outer loop opens the next file, which
			// it does only if records remain.
			while (dataFileReader.hasNext()) {
				r = (GenericData.Record) dataFileReader.next();
				recKey = r.get("key").toString();
				recValue  = (GenericData.Array<GenericRecord>)(r.get("value"));
				r = (GenericData.Record) recValue.get(0);
			String rec = recKey+getStrForRec(r);
			bw.write(rec+"\n");
			
			c++;
			bw.flush();
			if(c==500000000)
				break;
			}
			i++;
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
	 * Puts ',' before each value with no quoting, so key + ",v1,v2" forms the line "key,v1,v2". A
	 * comma inside a value shifts the columns.
	 */
	private static String getStrForRec(GenericData.Record r) {
		String rt = "";
		for (int i = 0; i < r.getSchema().getFields().size(); i++) {
			rt += "," + r.get(i);
		}
		return rt;
	}

	/**
	 * Yields one ",name.field" entry per field, matching the column order of getStrForRec.
	 */
	private static String getStrForSchema(GenericData.Record r) {
		String rt = "";
		Schema s = r.getSchema();
		for (int i = 0; i < s.getFields().size(); i++) {
			rt += "," + s.getName() + "." + s.getFields().get(i).name();
		}
		return rt;
	}

	/**
	 * Writes the schema as indented JSON. Failures are only printed to stderr, so readFile carries
	 * on even when the schema file was not written.
	 */
	public static void writeSchema(Schema s, String file) {
		try {
			// Create file
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(s.toString(true));
			out.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	
public static void readFile(String infile, String datatype) throws IOException {
		
		int count = 0;
		BufferedReader br = new BufferedReader(new FileReader(infile));
		DataFileWriter<GenericRecord> dataFileWriter = null;
		try{
		// The first line is the header. An empty input leaves line null, and header.split then
		// throws NullPointerException.
		String line = br.readLine();
		
		System.out.println(line);
		Schema s = createSchemaFromHeader(line, datatype);
		System.out.println(s.toString(true));
		
		writeSchema(s, "C:/Users/Public/Documents/USECASE3/bar_and_restaurant2.json");
		List<Schema.Field> fields = s.getFields();
		// build() gives a fresh record for every line, with each field preset to its default "".
		GenericRecordBuilder builder = new GenericRecordBuilder(s);
		
		File file = new File("C:/Users/Public/Documents/USECASE3/bar_and_restaurant2.avro");
		DatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(s);
		
		dataFileWriter = new DataFileWriter<GenericRecord>(writer);
		dataFileWriter.create(s, file);
		
			 while( (line = br.readLine()) != null){
		  GenericRecord r = builder.build();
  
		  System.out.println(line);
		  
		  // split splits on every pipe with no regard for quotes, and it drops trailing empty
		  // strings, so empty trailing columns keep the default "".
		  String[] values = line.split("\\|");
		  
		  for (String value:values) {
			  System.out.println(value);
		  }
		  int loop = values.length;

		  // Values beyond the field count are ignored. A short line leaves the remaining fields at
		  // "".
		  if (loop > fields.size())
			  loop = fields.size();
		  
		  for (int i = 0; i < loop; i++) {
			  
			  // "NULL" values leave the field at its default
			  if (!values[i].equalsIgnoreCase("NULL")) {
				  
				  String f = fields.get(i).name();
				  
			      // All double quotes are removed, so "\"Bar A\"" is stored as Bar A.
			      r.put(f,values[i].replace("\"",""));
			  }
		  
		  }
		  
		  dataFileWriter.append(r);
		  count++;
			 }
		}
		
		finally{
			// The count is printed even when conversion stops with an exception.
			System.out.println(count);
		    br.close();
		 if (dataFileWriter != null)
		 dataFileWriter.close();
		}
	}

/**
 * Each header name becomes a string field with doc "doc" and default "". Names must be valid Avro
 * names, and duplicate names are rejected.
 */
public static Schema createSchemaFromHeader(String header, String datatype) {
	System.out.println("Header:" + header);
	String[] fields = header.split("\\|");
	
	for (String ff:fields) {
		System.out.println(ff);
	}
	// Arguments are name, doc, namespace, and false for a plain record rather than an error type.
	Schema s = Schema.createRecord(datatype, " HotelBars", "DragonFlyDF", false);

	List<Schema.Field> lstFields = new LinkedList<Schema.Field>();
	for (String f : fields) {
		 lstFields.add(new Schema.Field(f, Schema.create(Schema.Type.STRING), "doc", new TextNode("")));
	}
	// setFields may be called only once on a record schema.
	s.setFields(lstFields);
	System.out.println(s.toString(true));
	return s;
}
}
