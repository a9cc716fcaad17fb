/* The app's functional module "main" (functionalModules.xml): the host runtime runs it once, when the module is loaded. */
var mainModule = {name: "main", loaded: true};
