/*
 * Parses a small class design with Oracle's DOMParser and reads it through FesaMetamodelReader
 * into a MetamodelBuilder. The builder is a dynamic proxy that only records the name of each
 * method called on it. The test then checks that a logical event and a logical event group are
 * each followed at once by their matching end call.
 */
package cern.fesa.dms.metamodel.xml;

import static org.junit.Assert.assertEquals;

import cern.fesa.dms.metamodel.builder.MetamodelBuilder;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.DOMParser;

import org.junit.Test;

public class FesaMetamodelReaderTest {

    @Test
    public void eachLogicalEventGroupIsClosedAsAGroup() throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader("<equipment-model><information name='C' version='1' description='d'/>"
                + "<standard-class><events><logical-event name='Start' type='timing'/>"
                + "<logical-event-group name='Cycle' type='timing'/></events><data/></standard-class></equipment-model>"));
        final List<String> calls = new ArrayList<String>();
        // Only method names are kept, in call order. Arguments are dropped, so the test sees the
        // sequence of builder calls and not what they carry.
        MetamodelBuilder builder = (MetamodelBuilder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MetamodelBuilder.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        new FesaMetamodelReader().read(builder, new FesaMetamodel(parser.getDocument()));

        // indexOf gives the first call of that name, and the design has one of each, so get(event
        // + 1) is the call right after it. If the call were missing, indexOf would give -1 and
        // get(0) would be compared instead.
        int event = calls.indexOf("buildLogicalEvent");
        assertEquals("endBuildLogicalEvent", calls.get(event + 1));
        int group = calls.indexOf("buildLogicalEventGroup");
        assertEquals("endBuildLogicalEventGroup", calls.get(group + 1));
    }
}
