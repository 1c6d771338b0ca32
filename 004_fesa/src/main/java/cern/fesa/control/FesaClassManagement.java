/*
 * Manages FESA class designs. It creates new class models from XML template files, lists the
 * available templates and the delivered classes from configured directories, and generates derived
 * XML views (inherited, composed, scheduling and any extra CLASS_VIEWS) into a class's generated
 * XML directory. Persistence calls go to an injected DAO, source synchronization to an injected
 * source code manager, and delivery is left to concrete subclasses. The collaborators are set
 * through setters after construction, while the three view generators are built once in the
 * constructor and reused. Paths, templates and schemas all come from the FesaConfigurator
 * singleton and its lab configurator.
 */
package cern.fesa.control;

import cern.fesa.control.generation.Generator;
import cern.fesa.control.generation.XslGenerator;
import cern.fesa.control.sourcecode.IFesaClassSourceCodeManagement;
import cern.fesa.dao.IFesaClassDAO;
import cern.fesa.dao.IFesaDAOSynchronizationManagement;
import cern.fesa.model.DocumentUtils;
import cern.fesa.model.Header;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassTemplate;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.impl.HeaderImpl;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Concrete subclasses must implement deliverFESAClass and deliverSources. The DAO, repository,
 * synchronization and source code collaborators stay null until their setters run, so they must be
 * injected before any method that uses them.
 */
public abstract class FesaClassManagement implements IFesaClassManagement
{
    /**
     * Persistence delegate: getFESAClassVersions and exportFesaDesign pass straight through to it,
     * so setFesaClassDAO must be called first.
     */
    private IFesaClassDAO chainedfesaClassDAO;

    private IFesaRepositoryManagement fesaRepositoryManagement;

    /**
     * Protected so subclasses can reach the synchronization manager directly; in this class only
     * its accessors touch it.
     */
    protected IFesaDAOSynchronizationManagement daoSynchronization;

    /**
     * When this is null, synchronizeSourceCode throws SYNCHRONIZATION_ERROR instead of delegating.
     */
    private IFesaClassSourceCodeManagement sourceCodeGenerator;

    /**
     * The constructor replaces these null initializers before any method can run, and each
     * generator is then shared by every class it processes.
     */
    private Generator inheritedTemplate = null;

    private Generator composedTemplate = null;

    private Generator schedulingTemplate = null;

    /**
     * Initializes the generator templates of the inherited, composed and scheduling views.
     *
     * @throws FesaException in case of problems creating the generators
     */
    public FesaClassManagement() throws FesaException
    {
        // inherited view generator template
        String[] parameters =
        { FesaConstants.INHERITED_PATH };
        // The inherited and scheduling generators take the INHERITED_PATH parameter, the composed
        // generator COMPOSED_PATH.
        this.inheritedTemplate = new XslGenerator(FesaConstants.FESA_INHERITED_VIEW_TEMPLATE,
                FesaConstants.FESA_INHERITED_VIEW_FILE, true, parameters);
        // composed view generator template
        this.composedTemplate = new XslGenerator(FesaConstants.FESA_COMPOSED_VIEW_TEMPLATE,
                FesaConstants.FESA_COMPOSED_VIEW_FILE, true, new String[] { FesaConstants.COMPOSED_PATH });
        // scheduling view generator template
        this.schedulingTemplate = new XslGenerator(FesaConstants.FESA_SCHEDULING_VIEW_TEMPLATE,
                FesaConstants.FESA_SCHEDULING_VIEW_FILE, true, parameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final FesaClass createNewClassModel(final FesaClassTemplate template, final String fesaVersion,
            final String className, final int majorVersion, final int minorVersion, final int tinyVersion)
                    throws FesaException
    {
        // A missing or empty class name only logs and returns null, while a missing FESA version
        // ends in the exception thrown after the if block, so callers must handle both outcomes.
        if ((className == null) || className.isEmpty())
        {
            log.error("No class  given.");
            return null;
        }

        // The document is filled only inside the version branch below, which is the only path that
        // returns a class.
        Document doc = null;
        if ((fesaVersion != null) && !fesaVersion.isEmpty())
        {
            // The checks run in this order: template, class name, then version numbers. Each one
            // fails with a FesaException before any file is read.
            if (template == null)
            {
                // No template selected
                throw new FesaException(FesaException.NOT_TEMPLATE_SPECIFIED);
            }

            // Validate fesa class name
            FesaUtils.validateFESAClassName(className);

            // Validate Version
            FesaUtils.validateFESAVersion(majorVersion, minorVersion, tinyVersion);

            log.trace("Creating new Fesa Class from " + template.getTemplateName());

            try
            {

                // The template file is found from the directory and file name that
                // getFESAClassTemplates recorded for it.
                final URL templateURL = new File(template.getPath() + File.separator + template.getFileName()).toURI()
                        .toURL();
                log.trace("Parsing file " + templateURL);
                doc = XmlUtils.extractDOM(templateURL.openStream());
                DocumentUtils.logDocument(doc, log);

            }
            catch (final IOException | SAXException e)
            {
                log.error(e.getMessage());
                throw new FesaException(FesaException.CREATE_NEW_DESIGN_FAILED);
            }

            // Adapt version
            try
            {
                // Overwrites the FESA version text in the template document before it is turned
                // into a FesaClass. An XPath failure is only logged, so creation goes on with the
                // template's own version text.
                final Node fesaVersionNode = XPathAPI.selectSingleNode(doc.getDocumentElement(),
                        FesaXPathConstants.CLASS_FESA_VERSION_ELEMENT);
                fesaVersionNode.setTextContent(fesaVersion.toString());
            }
            catch (final TransformerException e1)
            {
                log.error(e1.getMessage(), e1);

            }

            log.trace("Creating the class ...");
            // The class is created before setXmlContent, so result is still usable when the
            // schema-not-found exception is swallowed below.
            FesaClass result = null;
            try
            {
                // Try to load FesaClass
                result = new FesaClass();
                // Loading returns validation errors instead of throwing. They are logged one by
                // one and only become fatal when FESA_ALLOW_BROKEN_CLASS_TEMPLATES is false.
                final List<FesaDocumentError> errors = result.setXmlContent(doc);
                if (!errors.isEmpty())
                {
                    for (final FesaDocumentError error : errors)
                    {
                        log.error(error);
                    }
                    if (!FesaConstants.FESA_ALLOW_BROKEN_CLASS_TEMPLATES)
                    {
                        throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                    }
                }
            }
            catch (final FesaException e)
            {
                // A missing XSD schema is tolerated because the schema for the requested FESA
                // version is attached further down; any other FesaException propagates unchanged.
                if (!e.getErrorCode().equals(FesaException.XSD_SCHEMA_NOT_FOUND))
                {
                    throw e;
                }
            }
            catch (final TransformerException | IOException | SAXNotRecognizedException | SAXNotSupportedException e)
            {
                // Parsing and transformation failures keep only their message in the log and are
                // rethrown under the single XML_PARSING_ERROR code.
                log.error(e.getMessage());
                throw new FesaException(FesaException.XML_PARSING_ERROR);
            }

            // Change default values

            log.trace("Changing default attributes of the class");
            DocumentUtils.logDocument(result.getXmlContent(), log);
            // These setters run after loading, so the caller's values replace whatever the
            // template held; for example className "MyClass" with versions 1, 0, 0 overrides the
            // template's name and version.
            result.setName(className);
            result.setVersion(majorVersion, minorVersion, tinyVersion);
            result.setFesaVersion(fesaVersion);
            // Set user
            final String userLogin = FesaConfigurator.getInstance().getUserLogin();
            log.trace("Setting creator property to " + userLogin);
            // The creator is the user login reported by the configurator, not a parameter of this
            // method.
            result.setCreator(userLogin);

            // The design schema is chosen by the same FESA version string that was written into
            // the version node.
            final FesaXSDSchema schema = FesaConfigurator.getInstance().getDesignSchema().get(fesaVersion);
            result.setSchema(schema);

            DocumentUtils.logDocument(result.getXmlContent(), log);
            return result;

        }
        throw new FesaException(FesaException.FESA_VERSION_NOT_SPECIFIED);
    }

    /**
     * @return All the Fesa Class templates
     */
    @Override
    public FesaClassTemplate[] getFESAClassTemplates(final String fesaVersion)
    {
        // A null or empty version logs an error and returns null rather than an empty array.
        if ((fesaVersion != null) && !fesaVersion.isEmpty())
        {
            List<FesaClassTemplate> result = null;

            final Map<String, String> replacements = new HashMap<String, String>();
            // Only the first of the split base resource locations is used to fill the FESA_RELEASE
            // parameter.
            final String ressource = ServiceLocator.getService(ResourceLocator.class)
                    .getSplitedBaseResourcesLocations()[0];
            replacements.put("FESA_RELEASE", ressource);
            replacements.put("FESA_VERSION", fesaVersion);

            result = new ArrayList<FesaClassTemplate>();
            for (final String path : FesaConfigurator.getInstance().getFesaClassTemplates())
            {
                // Each configured template path is a pattern; its FESA_RELEASE and FESA_VERSION
                // parameters are substituted before the directory is listed.
                final String p = StringUtils.replaceParameters(path, replacements);

                final File dir = new File(p);
                final String[] files = dir.list();
                // File.list returns null when the path does not name a readable directory, and
                // such paths are skipped silently. Only an existing empty directory is logged.
                if (files != null)
                {
                    if (files.length > 0)
                    {
                        for (final String file : files)
                        {
                            // Only names longer than four characters that contain a dot are kept.
                            // The template name is the part before the last dot, so "default.xml"
                            // becomes template "default", with its directory and full file name
                            // kept for createNewClassModel.
                            if ((file.length() > 4) && (file.lastIndexOf(".") != -1))
                            {
                                result.add(new FesaClassTemplate(file.substring(0, file.lastIndexOf(".")), "", dir
                                        .getAbsolutePath(), file));
                                log.trace("Adding template" + file);
                            }
                        }
                    }
                    else
                    {
                        log.trace("No template found at " + p + " (not a problem)");
                    }
                }
            }

            // Templates from all configured paths are concatenated in path order, with each
            // directory's entries in whatever order File.list gives.
            return result.toArray(new FesaClassTemplate[result.size()]);
        }
        log.error("No fesa version given.");
        return null;

    }

    /***
     * {@inheritDoc}
     */
    @Override
    public final void synchronizeSourceCode(final FesaClass fesaClass, final File directory) throws FesaException
    {
        // Missing arguments are only logged; nothing is thrown and no code is synchronized.
        if ((fesaClass != null) && (directory != null))
        {
            log.trace("Synchronizing code");
            if (this.sourceCodeGenerator != null)
            {
                // The actual synchronization is left entirely to the injected source code manager.
                this.sourceCodeGenerator.synchronizeSourceCode(fesaClass, directory);
            }
            else
            {
                throw new FesaException(FesaException.SYNCHRONIZATION_ERROR, "Management class for version"
                        + fesaClass.getFesaVersion() + " does not exist");
            }
        }
        else
        {
            log.error("No class / class directory given.");
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void generateInheritedView(final FesaClass fesaClass, final File classDirectory) throws FesaException
    {
        // As in the other view methods, missing arguments are only logged and no view is
        // generated.
        if ((fesaClass != null) && (classDirectory != null))
        {
            final Map<String, String> values = new HashMap<String, String>();
            final FesaConfigurator config = FesaConfigurator.getInstance();
            final FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();

            try
            {
                final Map<String, String> replacements = new HashMap<String, String>();
                Map<String, String> parameters = new HashMap<String, String>();

                // Only a class that extends another gets the INHERITED_PATH value: the inheritance
                // views directory pattern is filled with the parent's name, the lab CPU and the
                // parent's version. For a class without a parent, values stays empty and the
                // generator runs without that parameter.
                if (fesaClass.getExtendedClass() != null)
                {
                    parameters
                            .put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, fesaClass.getExtendedClass()
                                    .getName());
                    parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, fesaLabConfigurator.getCpu());
                    parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, "" + fesaClass
                            .getExtendedClass().getVersion());
                    final String folder = StringUtils.replaceParameters(fesaLabConfigurator
                            .getInheritanceViewsDirectory(), parameters);

                    values.put(FesaConstants.INHERITED_PATH, folder);
                }

                // The generator receives the class name under the "className" key. Output goes
                // into the generated XML directory below the class directory, which is created on
                // demand.
                replacements.put("className", fesaClass.getName());
                String xmlDirectory = classDirectory.getAbsolutePath() + File.separator
                        + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY;

                File directory = new File(xmlDirectory);

                if (!directory.exists())
                {
                    directory.mkdirs();
                }
                log.info("Creating inherited view at " + xmlDirectory);
                this.inheritedTemplate.generate(fesaClass, directory, replacements, values);
            }
            catch (final FesaException e)
            {
                // Any FesaException from generation is reported under
                // GENERATING_INHERITED_VIEW_FAILED.
                throw new FesaException(FesaException.GENERATING_INHERITED_VIEW_FAILED);
            }
        }
        else
        {
            log.error("No class / class directory given.");
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void generateComposedView(final FesaClass fesaClass, final File classDirectory) throws FesaException
    {
        if ((fesaClass != null) && (classDirectory != null))
        {
            final Map<String, String> values = new HashMap<String, String>();
            final FesaConfigurator config = FesaConfigurator.getInstance();
            final FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();
            try
            {
                final Map<String, String> replacements = new HashMap<String, String>();
                Map<String, String> parameters = new HashMap<String, String>();

                // Uses the same parent lookup as the inherited view, but passes the folder under
                // COMPOSED_PATH, the parameter the composed generator was constructed with.
                if (fesaClass.getExtendedClass() != null)
                {
                    parameters
                            .put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, fesaClass.getExtendedClass()
                                    .getName());
                    parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, fesaLabConfigurator.getCpu());
                    parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, "" + fesaClass
                            .getExtendedClass().getVersion());
                    final String folder = StringUtils.replaceParameters(fesaLabConfigurator
                            .getInheritanceViewsDirectory(), parameters);
                    values.put(FesaConstants.COMPOSED_PATH, folder);
                }

                replacements.put("className", fesaClass.getName());
                String xmlDirectory = classDirectory.getAbsolutePath() + File.separator
                        + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY;

                File directory = new File(xmlDirectory);

                if (!directory.exists())
                {
                    directory.mkdirs();
                }
                log.info("Creating composed view at " + xmlDirectory);
                try
                {
                    // Checking if the XSLT exist
                    ServiceLocator.getService(ResourceLocator.class).getCodegenCoreResourceURL(
                            FesaConstants.FESA_COMPOSED_VIEW_TEMPLATE, ResourceLocator.ResourceType.XML_RESOURCE,
                            fesaClass.getFesaVersion());
                    this.composedTemplate.generate(fesaClass, directory, replacements, values);
                }
                catch (final NoSuchElementException e)
                {
                    // Do nothing if not found ...
                }
            }
            catch (final FesaException e)
            {
                // The original exception is kept as the cause of GENERATING_COMPOSED_VIEW_FAILED.
                throw new FesaException(FesaException.GENERATING_COMPOSED_VIEW_FAILED, e);
            }
        }
        else
        {
            log.error("No class / class directory given.");
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void generateSchedulingView(final FesaClass fesaClass, final File classDirectory) throws FesaException
    {
        if ((fesaClass != null) && (classDirectory != null))
        {
            final FesaConfigurator config = FesaConfigurator.getInstance();
            final FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();
            final Map<String, String> values = new HashMap<String, String>();
            final Map<String, String> parameters = new HashMap<String, String>();

            try
            {
                // The scheduling view passes the parent's folder under INHERITED_PATH, matching
                // the parameter its generator was constructed with.
                if (fesaClass.getExtendedClass() != null)
                {
                    parameters
                            .put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, fesaClass.getExtendedClass()
                                    .getName());
                    parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, fesaLabConfigurator.getCpu());
                    parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, "" + fesaClass
                            .getExtendedClass().getVersion());
                    final String folder = StringUtils.replaceParameters(fesaLabConfigurator
                            .getInheritanceViewsDirectory(), parameters);
                    values.put(FesaConstants.INHERITED_PATH, folder);
                }

                final Map<String, String> replacements = new HashMap<String, String>();
                replacements.put("className", fesaClass.getName());
                String xmlDirectory = classDirectory.getAbsolutePath() + File.separator
                        + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY;
                File directory = new File(xmlDirectory);

                if (!directory.exists())
                {
                    directory.mkdirs();
                }
                log.info("Creating scheduling view at " + xmlDirectory);
                this.schedulingTemplate.generate(fesaClass, directory, replacements, values);
            }
            catch (final FesaException e)
            {
                // The original exception is kept as the cause of
                // GENERATING_SCHEDULING_VIEW_FAILED.
                throw new FesaException(FesaException.GENERATING_SCHEDULING_VIEW_FAILED, e);
            }
        }
        else
        {
            log.error("No class / class directory given.");
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void generateViews(final FesaClass fesaClass, final File classDirectory) throws FesaException
    {
        // Extra views come from whatever generators are registered under "CLASS_VIEWS" for the
        // class's FESA version, and a null list means there are none. Unlike the other view
        // methods, this one has no null check, so both arguments must be non-null.
        final List<Generator> generators = GeneratorConfigurator.getInstance().getGenerators(
                "CLASS_VIEWS", fesaClass.getFesaVersion());
        if (generators == null)
        {
            log.debug("No CLASS_VIEWS generator found, no additional view generated.");
            return;
        }

        log.debug(generators.size() + " CLASS_VIEWS generator(s) found, generating additional views.");

        final File xmlDirectory = new File(classDirectory.getAbsolutePath() + File.separator
                + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY);
        // The directory is created unconditionally; mkdirs simply returns false when it already
        // exists.
        xmlDirectory.mkdirs();

        for (final Generator g : generators)
        {
            // Each generator gets fresh empty replacement and parameter maps, so no className or
            // path values reach it.
            g.generate(fesaClass, xmlDirectory, new HashMap<String, String>(), new HashMap<String, String>());
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public final Integer[] getFESAClassVersions(final String fesaClass) throws FesaException, TransformerException,
            IOException, SAXNotRecognizedException, SAXNotSupportedException
    {
        // Passes straight through to the DAO without any checks of its own.
        return this.chainedfesaClassDAO.getFESAClassVersions(fesaClass);
    }

    /**
     * Export a Fesa design
     *
     * @param fesaClass the class to export
     * @param login the login of the user
     * @throws FesaException In case of problem exporting the design
     */
    public void exportFesaDesign(final FesaClass fesaClass, final String login) throws FesaException
    {
        this.chainedfesaClassDAO.exportFesaDesign(fesaClass, login);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract void deliverFESAClass(File deliverDirectory, FesaClass fesaClass, String fesaVersion,
            File classDirectory) throws FesaException;

    /**
     * {@inheritDoc}
     */
    @Override
    public void import210Class(final Document fesa210design, final String fesaVersion, final String className,
            final File outputDir) throws FesaException
    {
        // Every argument is required; any null or empty one raises IllegalArgumentException
        // instead of being logged.
        if ((fesa210design != null) && (fesaVersion != null) && !fesaVersion.isEmpty() && (className != null)
                && !className.isEmpty() && (outputDir != null))
        {

            final Map<String, String> replacements = new HashMap<String, String>();
            final Map<String, String> paramValues = new HashMap<String, String>();

            // The replacement key here is lowercase "classname", while the view generators use
            // "className".
            replacements.put("classname", className);
            paramValues.put(FesaConstants.FESA_VERSION_PARAMETER, fesaVersion);
            // The generators receive the FESA version and, as a string, the URL of the metamodel
            // schema for that version.
            paramValues.put(FesaConstants.CLASS_SCHEMA_PATH, ServiceLocator.getService(ResourceLocator.class)
                    .getModelResourceURL(FesaConstants.FESA_METAMODEL_SCHEMA,
                            ResourceLocator.ResourceType.XML_RESOURCE, fesaVersion)
                    .toString());

            // The import generators are looked up by the configured import template name for this
            // FESA version. When none are registered, the import fails with
            // XSLT_TEMPLATE_NOT_FOUND.
            final List<Generator> import210Templates = GeneratorConfigurator.getInstance().getGenerators(
                    FesaConfigurator.getInstance().getFesaTemplateImport210(), fesaVersion);
            if (import210Templates == null)
            {
                throw new FesaException(FesaException.XSLT_TEMPLATE_NOT_FOUND);
            }

            for (final Generator g : import210Templates)
            {
                // All generators share the same maps and output directory and run in list order
                // over the same source document.
                g.generate(fesa210design, fesaVersion, outputDir, replacements, paramValues);
            }

        }
        else
        {
            throw new IllegalArgumentException();
        }

    }

    /**
     * Abstract hook that each concrete subclass must implement alongside deliverFESAClass.
     */
    protected abstract void deliverSources(FesaClass fesaClass, File classDirectory, String fesaVersion)
            throws FesaException;

    /**
     * @param fesaClassDAO the fesaClassDAO to set
     */
    public void setFesaClassDAO(final IFesaClassDAO fesaClassDAO)
    {
        // Replaces the delegate used by getFESAClassVersions and exportFesaDesign.
        this.chainedfesaClassDAO = fesaClassDAO;
    }

    /**
     * @return the fesaClassDAO
     */
    protected IFesaClassDAO getFesaClassDAO()
    {
        return this.chainedfesaClassDAO;
    }

    /**
     * @param fesaRepositoryManagement the fesaRepositoryManagement to set
     */
    public void setFesaRepositoryManagement(final IFesaRepositoryManagement fesaRepositoryManagement)
    {
        // Stored only; in this class nothing but the getter reads it.
        this.fesaRepositoryManagement = fesaRepositoryManagement;
    }

    /**
     * @return the fesaRepositoryManagement
     */
    public IFesaRepositoryManagement getFesaRepositoryManagement()
    {
        return this.fesaRepositoryManagement;
    }

    public IFesaClassSourceCodeManagement getSourceCodeGenerator()
    {
        return this.sourceCodeGenerator;
    }

    public void setSourceCodeGenerator(final IFesaClassSourceCodeManagement sourceCodeGenerator)
    {
        // Setting this to null makes synchronizeSourceCode throw rather than delegate.
        this.sourceCodeGenerator = sourceCodeGenerator;
    }

    /**
     * A single logger is shared by all instances, and getLog hands out that same object.
     */
    private static final Logger log = Logger.getLogger(FesaClassManagement.class);

    /**
     * @return the log
     */

    public static org.apache.log4j.Logger getLog()
    {
        return log;
    }

    public IFesaDAOSynchronizationManagement getDaoSynchronization()
    {
        return this.daoSynchronization;
    }

    public void setDaoSynchronization(final IFesaDAOSynchronizationManagement daoSynchronization)
    {
        this.daoSynchronization = daoSynchronization;
    }

    /**
     * {@inheritDoc}
     * @see cern.fesa.control.IFesaClassManagement#getFesaClasses(java.lang.String)
     */
    @Override
    public List<FesaClass> getFesaClasses(final String fesaVersion)
    {

        // Delivered classes are read from the lab's class delivery directory, whose pattern has
        // its FESA release parameter filled with the given version.
        final FesaLabConfigurator fesaLabConfigurator = FesaConfigurator.getInstance().getLabConfigurator();

        final List<FesaClass> deliveredFesaClasses = new ArrayList<FesaClass>();

        String classDeliveredPath = fesaLabConfigurator.getClassDeliveryDirectory();
        final Map<String, String> parameters = new HashMap<String, String>();

        parameters.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaVersion);
        classDeliveredPath = StringUtils.replaceParameters(classDeliveredPath, parameters);
        log.info("Check class delivery directory: " + classDeliveredPath);
        if (classDeliveredPath != null)
        {
            final File fClassDeliveredPath = new File(classDeliveredPath);
            if (fClassDeliveredPath != null)
            {
                // listFiles returns null when the path is missing or not a directory, in which
                // case the result is an empty list.
                final File[] deliveredClasses = fClassDeliveredPath.listFiles();
                if (deliveredClasses != null)
                {
                    // The expected layout is one subdirectory per class name, each holding one
                    // entry per delivered version. For example, delivery/MyClass/1.2.3 yields a
                    // header built from "MyClass" and "1.2.3".
                    for (final File f : deliveredClasses)
                    {
                        final File[] classVersions = f.listFiles();
                        // Plain files in the delivery directory have no versions
                        if (classVersions == null)
                        {
                            continue;
                        }
                        for (final File cV : classVersions)
                        {
                            log.debug("Delivered class found:" + f.getName() + " " + cV.getName());
                            // The anonymous HeaderImpl subclass tells the header which relative
                            // XPath paths locate the class name and the major, minor and tiny
                            // version elements.
                            final Header newHeader = new HeaderImpl(f.getName(), cV.getName())
                            {

                                protected String getTinyVersionRelativePath()
                                {
                                    return FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH;
                                }

                                protected String getNameRelativePath()
                                {
                                    return FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH;
                                }

                                protected String getMinorVersionRelativePath()
                                {
                                    return FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH;
                                }

                                protected String getMajorVersionRelativePath()
                                {
                                    return FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH;
                                }
                            };

                            // Each class and version pair becomes its own FesaClass, so a class
                            // delivered in three versions appears three times.
                            final FesaClass classTemp = new FesaClass(newHeader);
                            deliveredFesaClasses.add(classTemp);
                        }

                    }
                }
            }
            // The order comes from FesaClass's own comparison, which Collections.sort requires
            // FesaClass to provide by being Comparable.
            Collections.sort(deliveredFesaClasses);
        }
        // The returned list is never null; it is empty when nothing is delivered.
        return deliveredFesaClasses;
    }

}
