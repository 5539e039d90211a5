package lte.trunk.tapp.platform.log;

public final class R
{
    
    private R()
    {
        
    }
    
    public static final class string
    {
        public static final int app_name = 2131624033;
        
        private string()
        {
            
        }
    }
}
