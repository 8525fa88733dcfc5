<?xml version='1.0' encoding='UTF-8'?>
<?profile version='1.0.0'?>
<profile id='ExampleProfile' timestamp='1'>
  <units size='1'>
    <unit id='com.ibm.example.lum.lic' version='1.0.0'>
      <properties size='1'>
        <property name='lumLicFile' value='example.lic'/>
      </properties>
      <provides size='1'>
        <provided namespace='org.eclipse.equinox.p2.iu' name='com.ibm.example.lum.lic' version='1.0.0'/>
      </provides>
    </unit>
  </units>
  <iusProperties size='0'/>
</profile>
