/*
 * Parses web-service XML replies with SAX and turns them into content-provider operations, which
 * are queued in one shared list and applied as a single batch. Each public parse method first
 * queues any deletes it needs. Its handler then queues inserts or updates as elements arrive, and
 * the method calls applyBatch; the password method only reads a code and a message. The
 * identification handler rebuilds the static Constants.VALID_CODES from promo elements, and the
 * discounts handler keeps only promos whose code is in that list, so identification must be parsed
 * before discounts. String results are null when the reply's code is zero or more, and a message
 * otherwise.
 */
package com.zalnorex.hippopotamus.parser;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalnorex.hippopotamus.database.Account;
import com.zalnorex.hippopotamus.database.Bons;
import com.zalnorex.hippopotamus.database.Burns;
import com.zalnorex.hippopotamus.database.Cartes;
import com.zalnorex.hippopotamus.database.Discounts;
import com.zalnorex.hippopotamus.database.HippoContentProvider;
import com.zalnorex.hippopotamus.database.Restos;
import com.zalnorex.hippopotamus.database.Transactions;
import com.zalnorex.hippopotamus.utils.Constants;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {

	/**
	 * Operations queued by the handlers, in the order the batch will run them. Nothing in this
	 * class empties the list, so on a reused instance a later batch also carries operations queued
	 * by earlier calls.
	 */
	ArrayList<ContentProviderOperation> dbOperations;
	/**
	 * Code of the last password reply; a negative value makes parseForgottenPasswordXML return
	 * passwordMessage. It is reset to -1 before each password parse.
	 */
	int passwordCode = -1;
	private String passwordMessage = "";

	/**
	 * Code from the account element; zero or more makes parseIdentificationXML return null. Unlike
	 * passwordCode, it is not reset before a parse.
	 */
	int authCode = -1;
	/**
	 * Error text from an account element with a negative code; it is cleared when the code is zero
	 * or more.
	 */
	private String authMessage = "";
	/**
	 * Used only to reach the ContentResolver that applies the batch.
	 */
	private final Context ctx;

	public XMLParser(Context ctx) {
		this.ctx = ctx;
		dbOperations = new ArrayList<ContentProviderOperation>();
	}
	
	/**
	 * Method allowing to parse an XML file describing an account
	 * 
	 * @param is
	 *            Input stream containing the XML for parsing.
	 */
	public String parseIdentificationXML(InputStream is) {
		
		// The deletes are queued before parsing, so in the batch they run ahead of the inserts the
		// handler adds. They are queued even when the reply carries a negative code, so a rejected
		// reply that parses still empties these six tables.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(Account.ACCOUNT_CONTENT_URI);
		dbOperations.add(builder.build());
		
		builder = ContentProviderOperation
				.newDelete(Transactions.TRANSACTIONS_CONTENT_URI);
		dbOperations.add(builder.build());
		
		builder = ContentProviderOperation
				.newDelete(Bons.BONS_CONTENT_URI);
		dbOperations.add(builder.build());
		
		builder = ContentProviderOperation
				.newDelete(Cartes.CARTES_CONTENT_URI);
		dbOperations.add(builder.build());
		
		builder = ContentProviderOperation
				.newDelete(Burns.BURNS_CONTENT_URI);
		dbOperations.add(builder.build());
		
		builder = ContentProviderOperation
				.newDelete(Discounts.DISCOUNTS_CONTENT_URI);
		dbOperations.add(builder.build());

		try {
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill in localName, which every handler compares
			// against; without it localName can be empty and no element would match.
			SPF.setNamespaceAware(true);
			SAXParser sp = SPF.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Turns off loading of external general and parameter entities, so entity declarations
			// that point outside the stream are not fetched.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			IdentificationHandler XMLHandler = new IdentificationHandler();
			xr.setContentHandler(XMLHandler);
			// The handler queues operations into dbOperations during this call. Any exception,
			// such as a NumberFormatException from a missing numeric attribute, skips applyBatch
			// and goes to the catch.
			xr.parse(new InputSource(is));
			ctx.getContentResolver().applyBatch(HippoContentProvider.AUTHORITY,
					dbOperations);
			// Example: code="0" gives null, and code="-1" with message="x" returns "x". With no
			// account element, authCode keeps its earlier value, which is -1 on a fresh instance,
			// so the empty authMessage is returned.
			return authCode < 0 ? authMessage : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A reply that could not be read or stored is a failure, not a login.
		return "Erreur de WebServices";
	}

	/**
	 * Replaces the stored restaurants with the reply's restaurant elements: the delete is queued
	 * first, then one insert per restaurant, all applied in one batch. Returns false if parsing or
	 * the batch throws, in which case applyBatch is not reached or fails.
	 */
	public boolean parseRestaurantsXML(InputStream is) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(Restos.RESTOS_CONTENT_URI);
		dbOperations.add(builder.build());
		try {
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SPF.setNamespaceAware(true);
			SAXParser sp = SPF.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			RestaurantsHandler XMLHandler = new RestaurantsHandler();
			xr.setContentHandler(XMLHandler);
			xr.parse(new InputSource(is));
			ctx.getContentResolver().applyBatch(HippoContentProvider.AUTHORITY,
					dbOperations);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Queues no delete of its own; the discounts table is emptied by parseIdentificationXML. The
	 * handler queues inserts only at the end of the document, after filtering against
	 * Constants.VALID_CODES, which an identification parse must already have filled.
	 */
	public boolean parseDiscountsXML(InputStream is) {
		
		try {
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SPF.setNamespaceAware(true);
			SAXParser sp = SPF.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DiscountsHandler XMLHandler = new DiscountsHandler();
			xr.setContentHandler(XMLHandler);
			xr.parse(new InputSource(is));
			ctx.getContentResolver().applyBatch(HippoContentProvider.AUTHORITY,
					dbOperations);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Reads only the code and message of the password element; no database operations are queued
	 * or applied.
	 */
	public String parseForgottenPasswordXML(InputStream is) {
		// Reset so that a reply without a password element is treated as an error rather than
		// reusing an earlier code.
		passwordCode = -1;
		try {
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SPF.setNamespaceAware(true);
			SAXParser sp = SPF.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			PasswordHandler XMLHandler = new PasswordHandler();
			xr.setContentHandler(XMLHandler);
			xr.parse(new InputSource(is));

			// With no password element the code stays -1, and passwordMessage from the constructor
			// or an earlier reply is returned.
			return passwordCode < 0 ? passwordMessage : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Erreur de WebServices";
	}

	/**
	 * Handles the account reply: each recognised element queues one insert or update built from
	 * its attributes, and element text is not used.
	 */
	class IdentificationHandler extends DefaultHandler {

		StringBuffer buff = null;
		boolean buffering = false;


		@Override
		public void startDocument() throws SAXException {
			// Clears the shared promo code list so it holds only codes from this reply;
			// DiscountsHandler reads it later.
			Constants.VALID_CODES = "";
		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			Log.d("DEBUG", "parsed ==" + localName);

			if (localName.equals("account")) {
				authCode = Integer.parseInt(atts.getValue("code"));
				// The account row is inserted only for a non-negative code. Otherwise only the
				// message is kept, and the deletes queued earlier still run.
				if (authCode >= 0) {
					authMessage = "";
					ContentValues customerValues = new ContentValues();
					customerValues.put("created", atts.getValue("created"));
					// id and nbRepas must be integer strings; a missing or malformed value throws
					// and ends the parse. The other attributes are stored as strings, and an
					// absent one is put as null.
					customerValues.put("id",
							Integer.parseInt(atts.getValue("id")));
					customerValues.put("firstName",
							atts.getValue("firstName"));
					customerValues.put("lastName",
							atts.getValue("lastName"));
					customerValues.put("salutation",
							atts.getValue("salutation"));
					customerValues.put("birthDate",
							atts.getValue("birthDate"));
					customerValues.put("email", atts.getValue("email"));
					customerValues.put("mobilePhone",
							atts.getValue("mobilePhone"));
					customerValues.put("profession",
							atts.getValue("profession"));
					customerValues.put("cagnotte", atts.getValue("cagnotte"));
					customerValues.put("nbRepas",
							Integer.parseInt(atts.getValue("nbRepas")));
					customerValues.put("pointEarn",
							atts.getValue("pointEarn"));
					customerValues.put("message", atts.getValue("message"));

					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Account.ACCOUNT_CONTENT_URI);
					builder.withValues(customerValues);
					dbOperations.add(builder.build());
				} else {
					authMessage = atts.getValue("message");
				}
			}

			if (localName.equals("transaction")) {
				// The Z in the pattern is a quoted literal, so the timestamp is read in the
				// device's default time zone and stored as epoch milliseconds.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss.SSS'Z'");
				SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy'-'MM'-'dd");
				ContentValues transactionValues = new ContentValues();
				transactionValues.put("id", atts.getValue("id"));
				transactionValues.put("pointAqui",
						atts.getValue("pointAqui"));
				transactionValues.put("valueTTC",
						atts.getValue("valueTTC"));
				
				// Both dates share one try. If created fails to parse, datVal is not read either
				// and the row is inserted without both; a bad datVal still keeps created.
				try {
					String date = atts.getValue("created");	
					if (date != null) {
						transactionValues.put("created",
								formatter.parse(date).getTime());
					}
					date = atts.getValue("datVal");
					if (date != null) {
						transactionValues.put("datVal",
								formatterDate.parse(date).getTime());
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				transactionValues.put("restaurant",
						atts.getValue("restaurant"));
				transactionValues.put("statut",
						atts.getValue("statut"));

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Transactions.TRANSACTIONS_CONTENT_URI);
				builder.withValues(transactionValues);
				dbOperations.add(builder.build());
			}
			
			if (localName.equals("bon")) {
				// Same patterns as for transactions but written without quoting the dashes and
				// colons, which SimpleDateFormat treats as literals anyway.
				SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'");
				SimpleDateFormat formatterExpDate = new SimpleDateFormat("yyyy-MM-dd");
				ContentValues bonsValues = new ContentValues();
				bonsValues.put("bonId", atts.getValue("bonId"));
				

				// A bad datAcquistion skips datVal as well, since both are read in one try.
				try {
					String date = atts.getValue("datAcquistion");
					if (date != null) {
						bonsValues.put("datAcquistion",
								formatterDate.parse(date).getTime());
					}
					
					date = atts.getValue("datVal");
					if (date != null) {
						bonsValues.put("datVal",
								formatterExpDate.parse(date).getTime());
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				bonsValues.put("valeur", atts.getValue("valeur"));
				bonsValues.put("valeurRestante",
						atts.getValue("valeurRestante"));

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Bons.BONS_CONTENT_URI);
				builder.withValues(bonsValues);
				dbOperations.add(builder.build());
			}
			
			if (localName.equals("burn")) {

				ContentValues burnsValues = new ContentValues();
				burnsValues.put("bonId", atts.getValue("bonId"));
				burnsValues.put("addition", atts.getValue("addition"));
				burnsValues.put("carId", atts.getValue("carId"));
				String date = atts.getValue("dateDepense");
				SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'");
				
				// An unreadable dateDepense leaves that column out; the rest of the burn is still
				// inserted.
				try {
					  if (date != null) {
						  burnsValues.put("dateDepense",
								  formatterDate.parse(date).getTime()) ;
					  }
				
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				burnsValues.put("montant", atts.getValue("montant"));
				burnsValues.put("restaurant", atts.getValue("restaurant"));
					
				
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Burns.BURNS_CONTENT_URI);
				builder.withValues(burnsValues);
				dbOperations.add(builder.build());
			}
			
			if (localName.equals("carte")) {
				ContentValues cartesValues = new ContentValues();
				cartesValues.put("CardId", atts.getValue("CardId"));
				// created is stored as the raw attribute string here, unlike the dates of
				// transactions, bons and burns, which become milliseconds.
				cartesValues.put("created", atts.getValue("created"));
				cartesValues.put("etat", atts.getValue("etat"));

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Cartes.CARTES_CONTENT_URI);
				builder.withValues(cartesValues);
				dbOperations.add(builder.build());
			}
			
			if (localName.equals("Location")) {
				ContentValues locationValues = new ContentValues();
				// The address parts joined by spaces; an absent part counts as empty.
				String address = "";
				// Example: address1 "A" and address3 "C" with the other two absent gives "A  C ",
				// since each later part adds its leading space even when the part itself is empty.
				for (String part : new String[] { "address1", "address2", "address3", "address4" }) {
					address += ("address1".equals(part) ? "" : " ") + (atts.getValue(part) == null ? "" : atts.getValue(part));
				}
				locationValues.put("address", address);
				locationValues.put("city", atts.getValue("city"));
				locationValues.put("zipCode", atts.getValue("zipCode"));
				// This update has no selection, so it applies to every account row. Because the
				// batch runs in order, that is the row inserted just before it.
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newUpdate(Account.ACCOUNT_CONTENT_URI);
				builder.withValues(locationValues);
				dbOperations.add(builder.build());

			}
			
			if (localName.equals("promo")) {
				Log.d("DEBUG", "parsed promo = " + atts.getValue("codeWeb"));
				// Builds a semicolon-separated list: codeWeb values A then B give "A;B". The
				// separator is added only when the list already has content.
				if (!"".equals(Constants.VALID_CODES)) {
					Constants.VALID_CODES += ";";
				}
				Constants.VALID_CODES += atts.getValue("codeWeb");
			}
		}

		@Override
		public void characters(char ch[], int start, int length) {
			if (buffering)
				buff.append(ch, start, length);

		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

		}
	}

	/**
	 * Handles the restaurant reply: one insert per restaurant element, filled from attributes
	 * only.
	 */
	class RestaurantsHandler extends DefaultHandler {

		StringBuffer buff = null;
		boolean buffering = false;

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("restaurant")) {
				ContentValues restoValues = new ContentValues();
				restoValues.put("address1", atts.getValue("address1"));
				restoValues.put("address2", atts.getValue("address2"));
				restoValues.put("address3", atts.getValue("address3"));
				restoValues.put("address4", atts.getValue("address4"));
				restoValues.put("city", atts.getValue("city"));
				restoValues.put("code", atts.getValue("code"));
				restoValues.put("label", atts.getValue("label"));
				// Both coordinates share one try, so if either is missing or unreadable both get
				// fallback values; the later put overwrites any latitude already stored.
				try {
					restoValues.put("latitude",
							Double.parseDouble(atts.getValue("latitude")));
					restoValues.put("longitude",
							Double.parseDouble(atts.getValue("longitude")));
				} catch (NumberFormatException | NullPointerException e) {
					// Missing or unreadable coordinates: place the restaurant randomly around a fixed default point
					restoValues.put("latitude",
							43.29477 + Math.random() * 2.0 - 1.0);
					// Each offset, Math.random() * 2.0 - 1.0, lies in [-1.0, 1.0). A fallback
					// point therefore falls within one unit of the fixed values on each axis and
					// changes on every parse.
					restoValues.put("longitude",
							5.37414 + Math.random() * 2.0 - 1.0);
					e.printStackTrace();
				}
				restoValues
						.put("participant", atts.getValue("participant"));
				restoValues.put("region", atts.getValue("region"));
				restoValues
						.put("telephone", atts.getValue("telephone"));
				restoValues.put("zip", atts.getValue("zip"));
				
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Restos.RESTOS_CONTENT_URI);
				builder.withValues(restoValues);
				dbOperations.add(builder.build());
			}
		}

		@Override
		public void characters(char ch[], int start, int length) {
			if (buffering)
				buff.append(ch, start, length);
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			
		}
	}
	
	/**
	 * Collects promo elements from the discounts reply by reading their child element text. Only
	 * at the end of the document does it queue inserts, and only for promos whose code the
	 * identification reply listed.
	 */
	class DiscountsHandler extends DefaultHandler {

		Boolean currentElement = false;
		String currentValue = null;

		// Constructor (Empty);
		public DiscountsHandler() {
		}

		/**
		 * One table per promo, keyed by the fixed names titre, type, pictos, message and code as
		 * stored by endElement.
		 */
		ArrayList<Hashtable<String, String>> data = new ArrayList<Hashtable<String, String>>();
		/**
		 * The promo being filled; it is null until the first promo starts, so the child elements
		 * must sit inside a promo.
		 */
		Hashtable<String, String> currHash;

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
			// Constants.VALID_CODES was filled by the identification handler; splitting on ; turns
			// "A;B" into [A, B].
			List<String> codes = Arrays.asList(Constants.VALID_CODES.split(";"));
			Log.d("DEBUG", "Valid codes = " + codes);
			for (Hashtable<String, String> hash : data) {	
				// Each promo gets its own values, so a key that it lacks stays empty.
				ContentValues cv = new ContentValues();
				 Enumeration<String> en = hash.keys();
				 while (en.hasMoreElements()) {
					 String key = en.nextElement();
					 // Only these five keys are copied, and titre is stored under title.
					 if ("titre".equals(key)) {
						 cv.put("title", hash.get(key));
					 } else if ("type".equals(key)) {
						 cv.put("type", hash.get(key));
					 } else if ("pictos".equals(key)) {
						 cv.put("pictos", hash.get(key));
					 } else if ("message".equals(key)) {
						 cv.put("message", hash.get(key));
					 } else if ("code".equals(key)) {
						 cv.put("code", hash.get(key));
						 Log.d("DEBUG", "cv.put(Discounts.CODE, hash.get(key) = " + hash.get(key));
					 }
				 }
				Log.d("DEBUG", "cv.get(Discounts.CODE) = " + cv.get("code"));
				 
				 // A promo with no code element has no code value, contains(null) is false, and it
				 // is skipped; so is any code the account reply did not list. Inserts are queued
				 // here, after the whole document is read, and applied by parseDiscountsXML.
				 if (codes.contains(cv.get("code"))) {
					 ContentProviderOperation.Builder builder = ContentProviderOperation
								.newInsert(Discounts.DISCOUNTS_CONTENT_URI);
						builder.withValues(cv);
						dbOperations.add(builder.build());
				 }
			
			}
			
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Each element's text starts empty; characters may deliver it in several chunks.
			currentValue = "";
			// Element names are matched case-insensitively here, unlike in the identification and
			// restaurant handlers.
			if (localName.equalsIgnoreCase("promo")) {
				currHash = new Hashtable<String, String>();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Adds each chunk of text, which is then stored by endElement for the tag that closes
			// next.
			currentValue += new String(ch, start, length);
			currentElement = false;
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// currentValue now holds all text since this element started, which for a leaf element
			// is its full text.
			if (localName.equalsIgnoreCase("titre")) {
				currHash.put("titre", currentValue);// Put the usr data in.
			}
			else if (localName.equalsIgnoreCase("type")) {
				currHash.put("type", currentValue);
			}
			else if (localName.equalsIgnoreCase("pictos")) {
				currHash.put("pictos", currentValue);
			}
			else if (localName.equalsIgnoreCase("message")) {
				currHash.put("message", currentValue);
			}
			else if (localName.equalsIgnoreCase("code")) {
				currHash.put("code", currentValue);
			}
			// The finished promo is added once, at its end tag, after its children's values were
			// stored.
			if (localName.equalsIgnoreCase("promo")) {
				this.data.add(currHash);
			}

		}
	}

	/**
	 * Reads the password reply; only the password element's attributes matter.
	 */
	class PasswordHandler extends DefaultHandler {

		Boolean currentElement = false;
		String currentValue = null;

		// Constructor (Empty);
		public PasswordHandler() {
		}

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			if (localName.equals("password")) {
				// parseInt throws if code is missing or not a number, and the caller then returns
				// an error.
				passwordCode = Integer.parseInt(atts.getValue("code"));
				// If the message attribute is absent, passwordMessage becomes null.
				passwordMessage = atts.getValue("message");
			}
		}

		// Is called when string found within tags
		@Override
		public void characters(char[] ch, int start, int length) {
			currentValue = new String(ch, start, length);
			currentElement = false;
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

		}

	}

}
