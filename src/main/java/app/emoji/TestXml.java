/*
 * Reads the asset japanese.xml with a SAX parser on a background thread and logs its string and
 * item entries as lines of the form "key"="text";. For string elements the key is the app's own
 * string resource named by the element's name attribute, so each line pairs current app text with
 * the asset's text. For item elements the key is the name attribute as written. The handler's
 * callbacks all append to one shared StringBuffer in document order.
 */
package app.emoji;

import android.util.Log;

import app.raldelin.io.map.BMapApiApp;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TestXml {
    /**
     * Runs the parse off the calling thread because opening and parsing the asset blocks; the
     * caller gets no result back, only log output.
     */
    public void testStrig() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                testStrig2();
            }
        }.start();
    }

    public void testStrig2() {
        try {
            // 从assets读取XML文件
            InputStream fis = BMapApiApp.getInstance().getResources().getAssets().open("japanese.xml");
            DefaultHandler mDefaultHandler = null;
            // 获取解析工厂
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 从解析工厂获取解析器
            SAXParser parse = factory.newSAXParser();
            // 收集解析结果的缓冲区
            StringBuffer sb = new StringBuffer();
            String pkg = BMapApiApp.getInstance().getPackageName();

            mDefaultHandler = new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    if ("string".equals(qName)) {
                        // 获取string标签的name属性
                        String name = attributes.getValue("name");
                        // 用name获取id再获取value
                        try {
                            // getIdentifier returns 0 when no string resource has this name, and
                            // getString(0) then throws, so the catch logs the raw attribute and
                            // name keeps that value as the key.
                            int id = BMapApiApp.getInstance().getResources().getIdentifier(name, "string", pkg);
                            name = BMapApiApp.getInstance().getString(id);
                            Log.e("string","--:"+ name);
                        } catch (Exception e) {
                            Log.e("string","-name44-:"+ name);
                            e.printStackTrace();
                        }
                        // Opens a line. For <string name="title">Titre</string> with an app
                        // resource title of "Title", the buffer gets "Title"=" here, then Titre
                        // from characters, then the closing quote, semicolon and newline from
                        // endElement.
                        sb.append("\"").append(name).append("\"=\"");
                    } else if ("item".equals(qName)) {
                        String name = attributes.getValue("name");
                        sb.append("\"").append(name).append("\"=\"");
                    }
                    super.startElement(uri, localName, qName, attributes);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if ("string".equals(qName)) {
                        sb.append("\";\n");
                    } else if ("item".equals(qName)) {
                        sb.append("\";\n");
                    }
                    super.endElement(uri, localName, qName);
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    // Only zero-length chunks are skipped: whitespace and newlines between
                    // elements are still appended, and text split across several calls is joined
                    // in order.
                    if (!"".equals(new String(ch, start, length))) {
                        sb.append(new String(ch, start, length));
                    }
                    super.characters(ch, start, length);
                }
            };
            parse.parse(fis, mDefaultHandler);
            Log.e("xml",""+sb.toString());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
